// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (not the real SDK): sign-in
// starts the host's sign-in screen (ACTION_LOGIN) for result; the result Intent carries the account
// in EXTRA_ID and EXTRA_NAME, or an error in EXTRA_ERROR. CallbackManager.onActivityResult hands it
// to the registered FacebookCallback: no data or RESULT_CANCELED is onCancel, an account sets the
// current Profile and is onSuccess, anything else is onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    public static final String EXTRA_ID = "com.facebook.login.ID";
    public static final String EXTRA_NAME = "com.facebook.login.NAME";
    public static final String EXTRA_ERROR = "com.facebook.login.ERROR";

    /** The Facebook SDK's login request code (0xface). */
    private static final int REQUEST_CODE_LOGIN = 0xface;

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE_LOGIN, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data == null || resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String id = data.getStringExtra(EXTRA_ID);
                if (id == null) {
                    String error = data.getStringExtra(EXTRA_ERROR);
                    callback.onError(new FacebookException(error != null ? error : "no account in the login result"));
                    return;
                }
                Profile.setCurrentProfile(new Profile(id, data.getStringExtra(EXTRA_NAME)));
                callback.onSuccess(new LoginResult());
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregisterCallback(REQUEST_CODE_LOGIN);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }
}
