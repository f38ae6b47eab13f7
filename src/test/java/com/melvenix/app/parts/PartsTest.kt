/*
 * Exercises single app parts under Robolectric, each with the screen or object it needs. Before
 * each room test, the room helper boots services, signs a fresh account in and starts RoomActivity
 * for machine 1001. This gives dialogs, permission requests and snackbars a live activity. Checks
 * read Robolectric shadows, the server's store and DeviceHost's snackbar text, and
 * DeviceHost.closeAll runs after each test.
 */
package com.melvenix.app.parts

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.text.TextPaint
import android.util.Printer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.github.moduth.blockcanary.BlockCanaryContext
import com.github.moduth.blockcanary.BlockCanaryInternals
import com.melvenix.app.AppBlockCanaryContext
import com.melvenix.app.R
import com.melvenix.app.data.bean.backpack.InviteFriendsInfo
import com.melvenix.app.data.bean.main.PushCoinManchine
import com.melvenix.app.data.manager.ScreenCaptureManager
import com.melvenix.app.data.sharepreferences.SharePreferenceHelper
import com.melvenix.app.ui.danmu.stuffer.DefaultCacheStuffer
import com.melvenix.app.ui.home_page.recharge.RechargeActivity
import com.melvenix.app.ui.home_page.recharge.RechargeType
import com.melvenix.app.ui.home_page.recharge.RechargeTypeDialog
import com.melvenix.app.ui.room.RoomActivity
import com.melvenix.app.ui.room.RoomPresenter
import com.melvenix.app.ui.room.dialog.ResultDialog
import com.melvenix.app.ui.widget.RecyclerImageView
import com.melvenix.launcher.DeviceHost
import master.flame.danmaku.danmaku.model.BaseDanmaku
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * Parts the app made for callers it does not have yet, and what the room's presenter reports. Each runs here as its caller
 * would use it: the room (the only RoomUiInterface) for the room's parts, the recharge screen for the pay-type dialog, the
 * application for BlockCanary.
 */
@RunWith(RobolectricTestRunner::class)
class PartsTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    private val app = DeviceHost.app
    /**
     * Both are read once at construction; every access to the store below holds its lock.
     */
    private val store = DeviceHost.server.store

    private fun room(account: String): RoomActivity {
        DeviceHost.bootServices()
        DeviceHost.signedIn(account)
        return DeviceHost.start(RoomActivity.createIntent(app, PushCoinManchine("1001", "Lucky Cat", null, "1", "0", "1001", "480"))) as RoomActivity
    }

    @Test
    fun blockCanaryWatchesTheMainThreadWithTheAppsContext() {
        assertTrue(BlockCanaryContext.get() is AppBlockCanaryContext)
        // Robolectric runs the main looper's messages without Looper.loop, so the device's loop is played here: it tells
        // the looper's printer when a message starts and ends, and this one holds the main thread past the threshold.
        val printer = ReflectionHelpers.getField<Printer>(Looper.getMainLooper(), "mLogging")
        // BlockCanary's monitor treats a line starting with > as a message start and a line
        // starting with < as its end.
        printer.println(">>>>> Dispatching to Handler (android.os.Handler) {1} null: 0")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the sampler's delayed look at the main thread comes due
        // A real sleep, so the thread stays blocked between the start and end lines.
        Thread.sleep(2000)
        printer.println("<<<<< Finished to Handler (android.os.Handler) {1} null")
        DeviceHost.idleUntil { BlockCanaryInternals.getLogFiles()?.isNotEmpty() == true }
        // The wait above ensures there is at least one file, so [0] exists; its text must contain
        // catch_doll.
        assertTrue(BlockCanaryInternals.getLogFiles()!![0].readText().contains("catch_doll"))
    }

    @Test
    fun screenCaptureAsksForTheMicrophoneThenForConsent() {
        val room = room("parts-capture")
        // Cleared so later reads see only what the capture manager starts.
        shadowOf(app).clearNextStartedActivities()
        // Constructing the manager is enough to request RECORD_AUDIO from the room.
        val capture = ScreenCaptureManager(room)
        val ask = shadowOf(room).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), ask.requestedPermissions.toList())
        // The user grants it and the owner passes the answer on.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(app).clearNextStartedActivities()
        // Passed by hand with the request code the room recorded, as the room's own permission
        // callback would pass it.
        capture.handleRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val consent = shadowOf(room).nextStartedActivityForResult
        val projection = app.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // Matched by component against the system's own capture intent.
        assertEquals(projection.createScreenCaptureIntent().component, consent.intent.component)
        // The user refuses the capture.
        capture.handleActivityResult(consent.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals(app.getString(R.string.tips_no_pression), DeviceHost.snackbar(room))

        // Asked again, the user consents: the system hands over the projection, which lasts until the owner is destroyed.
        val again = ScreenCaptureManager(room)
        val consented = shadowOf(room).nextStartedActivityForResult
        var stopped = false
        // Records stop, so the test can see when the projection is released.
        val granted = object : IMediaProjection.Default() {
            override fun stop() { stopped = true }
        }
        // attachInterface makes queryLocalInterface return granted for that descriptor, so the
        // projection built from this binder calls it directly.
        val token = Binder().apply { attachInterface(granted, "android.media.projection.IMediaProjection") }
        // The binder goes under the extra key that MediaProjectionManager.getMediaProjection reads
        // from the result data.
        again.handleActivityResult(consented.requestCode, Activity.RESULT_OK,
                Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token) }))
        assertFalse(stopped)
        // onDestory releases the projection, which calls stop on granted.
        again.onDestory()
        assertTrue(stopped)
    }

    @Test
    fun screenCaptureStopsWhenTheMicrophoneIsRefused() {
        val room = room("parts-capture-refused")
        val capture = ScreenCaptureManager(room)
        val ask = shadowOf(room).lastRequestedPermission
        shadowOf(app).clearNextStartedActivities()
        // A cancelled request comes back with no answers.
        capture.handleRequestPermissionsResult(ask.requestCode, emptyArray(), IntArray(0))
        capture.handleRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.tips_no_pression), DeviceHost.snackbar(room))
        // After a denial, no consent screen is started.
        assertNull(shadowOf(room).nextStartedActivityForResult)
    }

    @Test
    fun recyclerImageViewKeepsAnImageSetWhileDetached() {
        val room = room("parts-image")
        // The decor view lets the test attach and detach the view the way a list does with its
        // rows.
        val window = room.window.decorView as ViewGroup
        val view = RecyclerImageView(room)
        val first = ColorDrawable(Color.RED)
        view.setImageDrawable(first)
        window.addView(view)
        assertSame(first, view.drawable)
        // Detaching and reattaching must keep the drawable, not clear it.
        window.removeView(view)
        window.addView(view)
        assertSame(first, view.drawable)
        // Rebound while detached, as a recycled row is.
        window.removeView(view)
        val second = ColorDrawable(Color.BLUE)
        view.setImageDrawable(second)
        window.addView(view)
        // The drawable set while detached must win over the earlier one on reattach.
        assertSame(second, view.drawable)
    }

    @Test
    fun danmuStufferDrawsAPlainTextEntry() {
        val stuffer = DefaultCacheStuffer(app)
        val plain = BaseDanmaku(BaseDanmaku.TYPE_SCROLL_RL, 3800).apply { text = "plain" }
        val paint = TextPaint()
        // measure comes first, so the entry has its size before it is drawn.
        stuffer.measure(plain, paint, false)
        // Only Spanned text gets a cached layout, so this entry is drawn with no band behind it.
        stuffer.drawDanmaku(plain, Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)), 10f, 10f, paint)
        // obj stays null: nothing was cached on the entry.
        assertNull(plain.obj)
    }

    @Test
    fun resultDialogShowsTheGameResult() {
        val room = room("parts-result")
        // Counts calls of the callback passed to each dialog.
        var again = 0
        val won = ResultDialog(room, true, 0, "Lucky Cat") { again++ }
        won.show()
        assertEquals(app.getString(R.string.activity_room_dialog_success, "Lucky Cat"), won.findViewById<TextView>(R.id.title).text.toString())
        // A win selects the cover view.
        assertTrue(won.findViewById<View>(R.id.cover).isSelected)
        // sure runs the callback once and closes the dialog.
        won.findViewById<Button>(R.id.sure).performClick()
        assertEquals(1, again)
        assertFalse(won.isShowing)

        // Saved first, since the loss dialog's second line shows the figure from the invite info.
        SharePreferenceHelper.setInviteInfo(InviteFriendsInfo.InviteFriendsDetails(null, null, "50", null))
        val lost = ResultDialog(room, false, 12, "Lucky Cat") { again++ }
        lost.show()
        // The count 12 is formatted into the title as text.
        assertEquals(app.getString(R.string.activity_room_dialog_failed, "12"), lost.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(app.getString(R.string.activity_room_dialog_failed_tips, "50"), lost.findViewById<TextView>(R.id.second).text.toString())
        // close only dismisses, so the callback count stays at 1.
        lost.findViewById<View>(R.id.close).performClick()
        assertFalse(lost.isShowing)
        assertEquals(1, again)
    }

    @Test
    fun rechargeTypeDialogPassesTheChosenWay() {
        DeviceHost.bootServices()
        DeviceHost.signedIn("parts-recharge")
        val recharge = DeviceHost.start(RechargeActivity.createIntent(app))
        val chosen = mutableListOf<Triple<RechargeType, Int, Int>>()
        // The dialog takes amounts as strings and hands ints to the callback: "6" and "60" come
        // back as 6 and 60.
        val dialog = RechargeTypeDialog(recharge, "6", "60") { type, rmb, coin -> chosen.add(Triple(type, rmb, coin)) }
        dialog.show()
        assertEquals("6", dialog.findViewById<TextView>(R.id.tv_money).text.toString())
        // Choosing wechat passes the type and both amounts, then closes the dialog.
        dialog.findViewById<View>(R.id.rl_wechat).performClick()
        assertEquals(listOf(Triple(RechargeType.WECHAT, 6, 60)), chosen)
        assertFalse(dialog.isShowing)

        val cancelled = RechargeTypeDialog(recharge, "30", "300") { type, rmb, coin -> chosen.add(Triple(type, rmb, coin)) }
        cancelled.show()
        // Cancel closes without calling back, so chosen still holds one entry.
        cancelled.findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(cancelled.isShowing)
        assertEquals(1, chosen.size)
    }

    @Test
    fun roomPresenterReportsWhatTheServerRefuses() {
        // The room fetches its own machine's details as it opens.
        val room = room("parts-presenter")
        // No snackbar after the room's own fetch means machine 1001 was found.
        DeviceHost.idle(500)
        assertNull(DeviceHost.snackbar(room))
        // A second presenter on the same room asks for an unknown id; the server's refusal text
        // must reach the snackbar.
        RoomPresenter(room).getMachineInfo("9999")
        DeviceHost.idleUntil { DeviceHost.snackbar(room) == "machine not found" }
        // Signed in on another phone: the room says so.
        synchronized(store) { store.login("parts-presenter", null, null) }
        // login replaced the stored token, so this request must end in an alert about another
        // device.
        RoomPresenter(room).getMachineInfo("1001")
        DeviceHost.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // contains, so any wording around the phrase is accepted.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("another device"))
    }
}
