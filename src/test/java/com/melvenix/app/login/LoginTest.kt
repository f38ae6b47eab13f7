/*
 * Drives LoginActivity under Robolectric: each test taps the Google or Facebook button, answers
 * the sign-in screen that button opens with a result code and extras, and checks where the app
 * goes next. A successful sign-in must reach MainActivity, store the server's token for that user
 * in LocalDateManager and open both a game and a chat socket for the user's uid. A cancel or
 * failure must show its snackbar and store no user. DeviceHost.closeAll runs after each test.
 */
package com.melvenix.app.login

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.melvenix.app.R
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.ui.base.SimpleWebViewActivity
import com.melvenix.app.ui.login.LoginActivity
import com.melvenix.app.ui.main.MainActivity
import com.melvenix.launcher.DeviceHost
import com.melvenix.server.standin.ChatSocket
import com.melvenix.server.standin.GameSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    private val server = DeviceHost.server

    /**
     * The cast fails if the launch lands on any screen other than LoginActivity.
     */
    private fun loginScreen() = DeviceHost.follow(DeviceHost.launch(), screen = LoginActivity::class.java) as LoginActivity

    /** The user taps the button and the sign-in screen it opens answers. */
    private fun signIn(login: LoginActivity, button: Int, resultCode: Int, data: Intent?) {
        // lateinit because the request exists only once a tap has started it; tapUntil keeps
        // tapping until the shadow reports one, and also stores it.
        lateinit var request: ShadowActivity.IntentForResult
        DeviceHost.tapUntil(login.findViewById(button)) { shadowOf(login).nextStartedActivityForResult?.also { request = it } != null }
        // The result goes back under the same intent, which is how the shadow finds the request
        // code the screen used.
        shadowOf(login).receiveResult(request.intent, resultCode, data)
    }

    private fun snackbarShows(activity: Activity, text: Int) = DeviceHost.snackbar(activity) == activity.getString(text)

    /** Signs in with the result extras; the server then knows the user by [nickname]. */
    private fun signsInToMachineList(button: Int, result: Intent, nickname: String) {
        val login = loginScreen()
        signIn(login, button, Activity.RESULT_OK, result)
        DeviceHost.follow(login, screen = MainActivity::class.java)
        // single throws if no user or more than one user has the nickname, so each sign-in test
        // uses a name of its own.
        val user = synchronized(server.store) { server.store.users.values.single { it.nickname == nickname } }
        assertEquals(user.token, LocalDateManager.getInstance().userInfo!!.token)
        // Sign-in counts as complete only when a game connection and a chat connection each carry
        // a session with this user's uid.
        DeviceHost.idleUntil {
            server.game.connections.any { it.getAttachment<GameSocket.Session>()?.uid == user.uid } &&
                    server.chat.connections.any { it.getAttachment<ChatSocket.Session>()?.uid == user.uid }
        }
    }

    @Test
    fun googleSignInOpensMachineList() = signsInToMachineList(R.id.google, Intent()
            .putExtra(GoogleSignIn.EXTRA_ID, "g-login-1").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Gina Google")
            .putExtra(GoogleSignIn.EXTRA_EMAIL, "gina@example.com"), "Gina Google")

    @Test
    fun facebookSignInOpensMachineList() = signsInToMachineList(R.id.facebook, Intent()
            .putExtra(LoginManager.EXTRA_ID, "fb-login-1").putExtra(LoginManager.EXTRA_NAME, "Fred Facebook"), "Fred Facebook")

    @Test
    fun googleCancelAndFailureShowTheirMessages() {
        // Started straight from createIntent, not through the launcher, so no follow step is
        // needed.
        val login = DeviceHost.start(LoginActivity.createIntent(DeviceHost.app, false)) as LoginActivity
        signIn(login, R.id.google, Activity.RESULT_CANCELED, null)
        DeviceHost.idleUntil { snackbarShows(login, R.string.activity_login_user_cancel) }
        // The button must be usable again after a cancel, or the second attempt below could not
        // start.
        assertTrue(login.findViewById(R.id.google).isClickable)
        // An OK result that carries a status code still counts as a failure.
        signIn(login, R.id.google, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 7))
        DeviceHost.idleUntil { snackbarShows(login, R.string.activity_login_user_failed) }
        assertNull(LocalDateManager.getInstance().userInfo)
    }

    @Test
    fun facebookCancelAndFailureShowTheirMessages() {
        val login = DeviceHost.start(LoginActivity.createIntent(DeviceHost.app, false)) as LoginActivity
        signIn(login, R.id.facebook, Activity.RESULT_CANCELED, null)
        DeviceHost.idleUntil { snackbarShows(login, R.string.activity_login_user_cancel) }
        // Takes the dialog shown during the attempt; it must be gone once the cancel has been
        // handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        signIn(login, R.id.facebook, Activity.RESULT_OK, Intent().putExtra(LoginManager.EXTRA_ERROR, "network"))
        DeviceHost.idleUntil { snackbarShows(login, R.string.activity_login_user_failed) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(LocalDateManager.getInstance().userInfo)
    }

    @Test
    fun privacyLinkOpensThePrivacyPage() {
        val login = loginScreen()
        login.findViewById(R.id.tv_tips).performClick()
        val page = DeviceHost.follow(login) as SimpleWebViewActivity
        assertEquals("${server.httpBase}/app/about_yinsi", shadowOf(page.findViewById(R.id.web_view) as WebView).lastLoadedUrl)
    }
}
