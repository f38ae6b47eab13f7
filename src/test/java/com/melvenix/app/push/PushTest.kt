/*
 * Checks that custom push messages become notifications only for a signed-in user whose message
 * has a known action and the data that action needs. Each message goes through push(), which sends
 * the broadcast and then idles. The tests read the posted notifications through Robolectric's
 * shadow NotificationManager. opens() takes the last intent saved in a notification's
 * PendingIntent. Notification ids are asserted as 0, 1 and 2 in delivery order, so the three
 * pushes in the first test must keep their order.
 */
package com.melvenix.app.push

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.melvenix.app.data.receiver.PushMessageReceiver
import com.melvenix.app.ui.base.SimpleWebViewActivity
import com.melvenix.app.ui.main.MainActivity
import com.melvenix.app.ui.room.RoomActivity
import com.melvenix.launcher.DeviceHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Push messages: JPush hands each custom message to MessageReceiver, which makes it a notification. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    private val app = DeviceHost.app
    /**
     * A getter, so each read takes the shadow of the NotificationManager the application returns
     * at that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Delivers a custom message as the JPush SDK broadcasts it to the app. */
    private fun push(message: String) {
        // The action's category and setPackage both use the package name, so the broadcast stays
        // inside this app. The message body travels in the SDK's MESSAGE extra.
        app.sendBroadcast(Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.packageName)
                .setPackage(app.packageName).putExtra("cn.jpush.android.MESSAGE", message))
        // Idles so the receiver has posted or skipped its notification before the next push or
        // assertion runs.
        DeviceHost.idle(50)
    }

    /** The activity the notification with this id opens. */
    private fun opens(id: Int): Intent = shadowOf(notifications.getNotification(id).contentIntent).savedIntents.last()

    @Test
    fun eachActionBecomesItsNotification() {
        // Signing in comes first because otherMessagesAreIgnored shows that the same kind of
        // action 3 message is dropped when nobody is signed in.
        DeviceHost.signedIn("push")
        // Action 3 leads to the main screen, action 2 to the web page at h5url, and action 1 to
        // the room of the given machine object.
        push("""{"action":3,"title":"Hello","msg":"Come back and play"}""")
        push("""{"action":2,"title":"News","msg":"A new shop","h5url":"http://example.com/news.html"}""")
        push("""{"action":1,"title":"Free machine","msg":"Lucky Cat is free","machine":{"tuibi_id":"1001","title":"Lucky Cat"}}""")
        // Three messages give three separate notifications, so none replaced another.
        assertEquals(3, notifications.size())

        val toApp = notifications.getNotification(0)
        assertEquals("Hello", shadowOf(toApp).contentTitle)
        assertEquals("Come back and play", shadowOf(toApp).contentText)
        assertEquals(MainActivity::class.java.name, opens(0).component!!.className)

        assertEquals("News", shadowOf(notifications.getNotification(1)).contentTitle)
        assertEquals(SimpleWebViewActivity::class.java.name, opens(1).component!!.className)
        // The page address reaches the web screen as its web_url extra.
        assertEquals("http://example.com/news.html", opens(1).getStringExtra("web_url"))

        assertEquals("Lucky Cat is free", shadowOf(notifications.getNotification(2)).contentText)
        assertEquals(RoomActivity::class.java.name, opens(2).component!!.className)
    }

    @Test
    fun otherMessagesAreIgnored() {
        // This message is well formed but is sent before anyone signs in, so it must be dropped.
        push("""{"action":3,"title":"Hello","msg":"Nobody signed in"}""")
        DeviceHost.signedIn("push-ignored")
        // After signing in, each remaining message lacks one thing: a known action, any action, an
        // h5url for action 2, a machine for action 1, or valid JSON.
        push("""{"action":7,"title":"Hello","msg":"Unknown action"}""")
        push("""{"title":"Hello","msg":"No action"}""")
        push("""{"action":2,"title":"News","msg":"No page"}""")
        push("""{"action":1,"title":"Room","msg":"No machine"}""")
        push("not json")
        // None of the six messages may post a notification.
        assertEquals(0, notifications.size())
    }

    @Test
    fun pushReceiverIsRegistered() {
        // The receiver must be declared in the package so that the SDK's broadcasts can reach it.
        assertNotNull(app.packageManager.getReceiverInfo(ComponentName(app, PushMessageReceiver::class.java), 0))
    }
}
