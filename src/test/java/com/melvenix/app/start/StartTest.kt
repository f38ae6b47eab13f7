/*
 * Covers the launch from the splash screen. With a stored, accepted token, the app opens both
 * sockets and then the machine list. With a refused token or no token, it opens login. Several
 * paths also check how the app channel is set from a file on storage, falling back to "default".
 * channelFile is a getter, so each use builds the path from Consts again. socketsOf counts the
 * open game and chat connections tagged with a user id; (1, 1) means each socket is connected
 * once. The last test checks that the application keeps its text scale at 1 whatever the system
 * font scale is.
 */
package com.melvenix.app.start

import android.content.Intent
import android.content.pm.PackageManager
import com.melvenix.app.CatDollApplication
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.data.sharepreferences.SharePreferenceHelper
import com.melvenix.app.ui.login.LoginActivity
import com.melvenix.app.ui.main.MainActivity
import com.melvenix.app.utils.Consts
import com.melvenix.launcher.DeviceHost
import com.melvenix.server.standin.ChatSocket
import com.melvenix.server.standin.GameSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    private val server = DeviceHost.server
    private val channelFile get() = File(Consts.APP_CHANNEL_FILE_DIR + Consts.APP_CHANNEL_FILE_NAME)

    private fun socketsOf(uid: String) = Pair(
            server.game.connections.count { it.isOpen && it.getAttachment<GameSocket.Session>()?.uid == uid },
            server.chat.connections.count { it.isOpen && it.getAttachment<ChatSocket.Session>()?.uid == uid })

    @Test
    fun storedTokenConnectsBothSocketsThenOpensMachineList() {
        val user = DeviceHost.signedIn("start-token")
        // Without a channel file, the channel falls back to default, and that value is then
        // written to the file.
        channelFile.delete()
        // Counts every connection before launch, including ones other tests left open, so only the
        // increase is checked.
        val open = server.game.connections.size + server.chat.connections.size
        val splash = DeviceHost.launch()
        // The splash waits for its permissions before it continues.
        DeviceHost.grantRequestedPermissions(splash)
        var next: Intent? = null
        // Captures the first started intent that names a component, skipping those that do not.
        DeviceHost.idleUntil { shadowOf(DeviceHost.app).nextStartedActivity?.takeIf { it.component != null }?.also { next = it } != null }
        // When the machine list is asked for, both sockets are already open at the server.
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // Exactly two new connections, one per socket, already existed when the main screen was
        // asked for.
        assertEquals(open + 2, server.game.connections.size + server.chat.connections.size)
        // Both of those sockets then belong to this user.
        DeviceHost.idleUntil { socketsOf(user.uid) == Pair(1, 1) }
        // The main screen is started from the captured intent.
        DeviceHost.start(next!!)
        assertEquals(user.token, LocalDateManager.getInstance().userInfo!!.token)
        // The default channel was written to the file as well as to preferences.
        assertEquals("default", channelFile.readText())
        assertEquals("default", SharePreferenceHelper.getAppChannel())
        // The config's postage is a string, so it is compared with the server's number as text.
        DeviceHost.idleUntil { SharePreferenceHelper.getAppConfig()?.postage == server.store.postage.toString() }
    }

    @Test
    fun refusedTokenOpensLoginWithoutSockets() {
        val user = DeviceHost.signedIn("start-refused")
        // The account signed in on another phone since: the server refuses the stored token.
        synchronized(server.store) { server.store.login("start-refused", null, null) }
        DeviceHost.follow(DeviceHost.launch(), screen = LoginActivity::class.java)
        // No socket opened for the user, and no alert was shown.
        assertEquals(Pair(0, 0), socketsOf(user.uid))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun storedChannelFileIsReadBack() {
        channelFile.parentFile.mkdirs()
        // The spaces and the newline around the value are trimmed when the file is read back.
        channelFile.writeText(" store-7 \n")
        DeviceHost.follow(DeviceHost.launch(), screen = LoginActivity::class.java)
        assertEquals("store-7", SharePreferenceHelper.getAppChannel())
    }

    @Test
    fun channelFileThatCannotBeMadeStillOpensLogin() {
        // A plain file stands where the channel file's folder should be.
        val folder = File(Consts.APP_CHANNEL_FILE_DIR)
        folder.deleteRecursively()
        // An empty file at the folder's path means the channel file's folder cannot be created.
        folder.writeText("")
        try {
            DeviceHost.follow(DeviceHost.launch(), screen = LoginActivity::class.java)
            assertEquals("default", SharePreferenceHelper.getAppChannel())
        } finally {
            // Removed so that later tests can create the folder.
            folder.delete()
        }
    }

    @Test
    fun deniedPermissionSkipsChannelFileAndStillOpensLogin() {
        channelFile.parentFile.mkdirs()
        channelFile.writeText("store-7")
        val splash = DeviceHost.launch()
        // Answers the splash's own permission request directly, with every permission denied.
        val request = shadowOf(splash).lastRequestedPermission
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        DeviceHost.follow(splash, screen = LoginActivity::class.java)
        // With permission denied, store-7 is never read from the file.
        assertEquals("default", SharePreferenceHelper.getAppChannel())
    }

    @Test
    fun systemFontScaleDoesNotScaleAppText() {
        assertTrue(DeviceHost.app is CatDollApplication)
        // Raising the system font scale to 1.5 must leave the app's configuration at 1.
        RuntimeEnvironment.setFontScale(1.5f)
        assertEquals(1f, DeviceHost.app.resources.configuration.fontScale, 0f)
    }
}
