/*
 * Checks the two ways a signed-in session ends: logging out from HomePageActivity, and the server
 * replacing the account's token through another sign-in. Both must leave the app on LoginActivity.
 * Logout must also stop CatchDollService and LoginAndChatService and clear user info. The replaced
 * token must first show an alert naming a delay, and login must open only after that delay, with
 * islogout set.
 */
package com.melvenix.app.login

import android.app.AlertDialog
import android.content.Intent
import com.melvenix.app.R
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.data.websocket.catch_doll.CatchDollService
import com.melvenix.app.data.websocket.login_chat.LoginAndChatService
import com.melvenix.app.ui.home_page.HomePageActivity
import com.melvenix.app.ui.login.LoginActivity
import com.melvenix.app.ui.main.MainActivity
import com.melvenix.app.utils.Consts
import com.melvenix.launcher.DeviceHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    /**
     * A getter, so every use reads DeviceHost.app afresh instead of keeping the one seen at
     * construction.
     */
    private val app get() = DeviceHost.app

    @Test
    fun logoutFromMeStopsServicesAndOpensLogin() {
        DeviceHost.signedIn("session-logout")
        val main = DeviceHost.follow(DeviceHost.launch(), screen = MainActivity::class.java) as MainActivity
        main.findViewById(R.id.iv_me).performClick()
        val me = DeviceHost.follow(main) as HomePageActivity
        me.findViewById(R.id.btn_logout).performClick()
        DeviceHost.idle()
        // Two entries are taken off the stopped-service queue and compared as a set, so their
        // order does not matter; a missing second entry fails on the null.
        val stopped = listOf(shadowOf(app).nextStoppedService, shadowOf(app).nextStoppedService).map { it.component!!.className }
        assertEquals(setOf(CatchDollService::class.java.name, LoginAndChatService::class.java.name), stopped.toSet())
        assertNull(LocalDateManager.getInstance().userInfo)
        assertTrue(me.isFinishing)
        // A new task that clears the old one, so the machine list does not stay behind login.
        val clear = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masking keeps only the two flags, so other flags are allowed:
        // NEW_TASK|CLEAR_TASK|SINGLE_TOP masked gives NEW_TASK|CLEAR_TASK, which passes.
        assertEquals(clear, shadowOf(app).peekNextStartedActivity().flags and clear)
        DeviceHost.follow(me, screen = LoginActivity::class.java)
    }

    @Test
    fun tokenExpiredShowsSignedInElsewhereThenOpensLogin() {
        DeviceHost.signedIn("session-elsewhere")
        // The same account signs in on another phone: the token held here is replaced.
        synchronized(DeviceHost.server.store) { DeviceHost.server.store.login("session-elsewhere", null, null) }
        // Booted only after the store change, so the services start out holding the replaced
        // token.
        DeviceHost.bootServices()
        val main = DeviceHost.start(MainActivity.createIntent(app))
        DeviceHost.idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(main.getString(R.string.base_error_others_place_login, Consts.TIME_OTHERS_PLACE_LOGIN_START_LOGIN_ACTIVITY),
                shadowOf(dialog).message.toString())
        // Login opens only after the delay the message names.
        assertFalse(main.isFinishing)
        // peek does not remove the intent, and null here means no activity has been started yet.
        assertNull(shadowOf(app).peekNextStartedActivity())
        DeviceHost.idleUntil { main.isFinishing }
        assertFalse(dialog.isShowing)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The false default makes an absent extra fail the check.
        assertTrue(next.getBooleanExtra("islogout", false))
    }
}
