// The device's part of a run, which Robolectric leaves to its caller (not app code): the game's
// server stand-in with the app pointed at it, the user's answer to a permission request, the
// system creating the app's bound services, starting the activities the app asks for, and the main
// looper running. Used by the launcher and the tests.
package com.melvenix.launcher

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.vending.billing.BillingServiceStandIn
import com.koushikdutta.async.AsyncServer
import com.melvenix.app.data.websocket.catch_doll.CatchDollService
import com.melvenix.app.data.websocket.login_chat.LoginAndChatService
import com.melvenix.server.standin.ServerStandIn
import com.melvenix.server.standin.User
import com.melvenix.app.data.bean.user.UserInfo
import com.melvenix.app.data.sharepreferences.LocalDateManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

object DeviceHost {

    /** Starts the server stand-in (once a run) and points the app's Consts at it. */
    val server: ServerStandIn get() = ServerStandIn.shared

    val app get() = RuntimeEnvironment.getApplication()

    /** The services the app binds, created by the system when the app first binds them. */
    val services = mutableMapOf<Class<out Service>, Service>()

    /** What this test started, for [closeAll]. */
    private val activities = mutableListOf<ActivityController<Activity>>()
    private val serviceControllers = mutableListOf<ServiceController<out Service>>()

    /** Makes the app's services and the Play Store's billing service bindable, as the system would. */
    fun bootServices() {
        for (type in listOf(CatchDollService::class.java, LoginAndChatService::class.java)) {
            val service = Robolectric.buildService(type).create().also { serviceControllers.add(it) }.get()
            services[type] = service
            val intent = Intent(app, type)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, type), service.onBind(intent))
        }
        // The Play Store's billing service, which the app binds by its action and the store's package.
        val billing = Robolectric.buildService(BillingServiceStandIn::class.java).create().also { serviceControllers.add(it) }.get()
        services[BillingServiceStandIn::class.java] = billing
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName("com.android.vending", BillingServiceStandIn::class.java.name), billing.onBind(intent))
    }

    /** A user who signed in before: the server knows them and the app holds their token. */
    fun signedIn(account: String): User {
        val user = synchronized(server.store) { server.store.login(account, null, null) }
        LocalDateManager.getInstance().saveUserInfo(
            UserInfo(user.uid, user.nickname, user.avatar, user.coin.toString(), null, user.token, user.bean.toString()))
        return user
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    fun launch(): Activity {
        server
        bootServices()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().also { activities.add(it) }.get()

    /**
     * Closes what the test opened, as the system does once the user has left the app: destroys every activity started here (which
     * takes its snackbar away) and then the services, and waits until the server has seen their sockets close. Robolectric keeps
     * neither from one test to the next, but the support library's snackbar queue, the sockets and the timers would live on into the
     * next test.
     */
    fun closeAll() {
        idle(0)
        activities.asReversed().forEach { it.close() }
        serviceControllers.asReversed().forEach { it.destroy() }
        activities.clear()
        serviceControllers.clear()
        services.clear()
        idleUntil { server.game.connections.isEmpty() && server.chat.connections.isEmpty() }
    }

    /**
     * Taps [view] until the tap is [taken]: the app takes one tap a view each half second (RxView throttleFirst, timed on RxJava's
     * computation threads, which may run late), so a tap soon after another can be dropped, and the user taps again.
     */
    fun tapUntil(view: View, millis: Long = 10000, taken: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            view.performClick()
            idle(50)
            if (taken()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
        }
    }

    /**
     * Lays [list] out at [position] at once and hands its scroll listeners [events] more scroll events before the main looper runs
     * again, as a fling does while the page it asked for is still on its way.
     */
    fun scrollTo(list: RecyclerView, position: Int, events: Int) {
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        repeat(events) {
            ReflectionHelpers.callInstanceMethod<Any>(list, "dispatchOnScrolled",
                    ClassParameter.from(Int::class.javaPrimitiveType, 0), ClassParameter.from(Int::class.javaPrimitiveType, 1))
        }
    }

    /** The user grants the permissions the activity asked for. */
    fun grantRequestedPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    /**
     * Runs the main looper for the given time, letting background threads and sockets answer. Each pass also posts nothing to
     * AndroidAsync's selector thread: its run loop (AsyncServer, 2.2.1 and later) can miss the wakeup for work posted just before it
     * blocks, and then runs that work only when more is posted, so a socket connect could wait for the next test. The race is the
     * library's, not the app's; here it costs one pass.
     */
    fun idle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            AsyncServer.getDefault().post {}
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until the condition holds, or fails after the time-out. */
    fun idleUntil(millis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            idle(50)
        }
    }

    /**
     * Like [idleUntil], with the device clock moving along, so that messages posted with a delay (image loads, timed views) come
     * due.
     */
    fun runUntil(millis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Starts the activity the app asked for last, or returns null when it asked for none. */
    fun startNext(): Activity? = shadowOf(app).nextStartedActivity?.let { start(it) }

    /**
     * Hands [caller] the result [screen] finished with, as the system does when [screen] closes; when [caller] started it through
     * a PendingIntent for a result (Play's buy screen), under that request's code.
     */
    fun returnResult(screen: Activity, caller: Activity) {
        val sender = shadowOf(caller).lastIntentSenderRequest
        if (sender != null) shadowOf(caller).callOnActivityResult(sender.requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        else shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** The text of the snackbar the activity shows last (once the main looper has shown it), or null. */
    fun snackbar(activity: Activity): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return snackbarIn(activity.window.decorView)
    }

    private fun snackbarIn(view: View): String? = when {
        view.id == android.support.design.R.id.snackbar_text -> (view as TextView).text.toString()
        view is ViewGroup -> (view.childCount - 1 downTo 0).asSequence().mapNotNull { snackbarIn(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /**
     * Starts each activity the app asks for (the user grants a permission request), until an activity of [screen] is reached (any, when
     * null) and none is asked for during [quietMillis], and returns the last one started (or [from]). A screen that takes longer than
     * [quietMillis] to move on is waited for, up to ten seconds.
     */
    fun follow(from: Activity, quietMillis: Long = 3000, screen: Class<out Activity>? = null): Activity {
        var current = from
        var end = System.currentTimeMillis() + quietMillis
        val timeout = System.currentTimeMillis() + 10000
        fun reached() = screen == null || screen.isInstance(current)
        while (System.currentTimeMillis() < end || !reached()) {
            check(reached() || System.currentTimeMillis() < timeout) { "timed out waiting for ${screen!!.simpleName}, at $current" }
            idle(50)
            val next = shadowOf(app).nextStartedActivity ?: continue
            if (next.action == PackageManager.ACTION_REQUEST_PERMISSIONS) grantRequestedPermissions(current)
            if (next.component == null) continue
            current = start(next)
            end = System.currentTimeMillis() + quietMillis
        }
        return current
    }
}
