// Stand-in for the Facebook SDK's com.facebook.login.LoginResult (not the real SDK): the outcome
// of a successful sign-in; the signed-in user is then Profile.getCurrentProfile().
package com.facebook.login;

public class LoginResult {

    LoginResult() {
    }
}
