/*
 * Tests the machine list on MainActivity. Each test signs a fresh account in, launches the app,
 * and waits until the list holds more than the banner row before checking one area. Row 0 of the
 * RecyclerView holds the banner pager, and each later row holds one machine from the server's
 * store in store order. A machine's adapter position is therefore its store index plus one. The
 * tests cover pull-to-refresh, updates pushed over the game and chat sockets, the buttons and
 * banner pages that open other screens, and the double back press that leaves.
 */
package com.melvenix.app.main

import android.app.Activity
import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.melvenix.app.R
import com.melvenix.app.data.bean.main.PushCoinManchine
import com.melvenix.app.ui.backpackc_records.BackPackRecordsActivity
import com.melvenix.app.ui.base.SimpleWebViewActivity
import com.melvenix.app.ui.home_page.HomePageActivity
import com.melvenix.app.ui.home_page.invite.InviteFriendsActivity
import com.melvenix.app.ui.home_page.recharge.RechargeActivity
import com.melvenix.app.ui.main.MainActivity
import com.melvenix.app.ui.room.RoomActivity
import com.melvenix.app.utils.Consts
import com.melvenix.launcher.DeviceHost
import com.melvenix.server.standin.Machine
import com.melvenix.server.standin.User
import master.flame.danmaku.ui.widget.DanmakuView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MachineListTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    private val server get() = DeviceHost.server

    /**
     * Set by openList and read later for the user's uid and token; reading it before openList
     * throws.
     */
    private lateinit var user: User

    /** Signs in, starts the app from the launcher and waits for the banner row and the machines. */
    private fun openList(account: String): Activity {
        user = DeviceHost.signedIn(account)
        val main = DeviceHost.follow(DeviceHost.launch(), screen = MainActivity::class.java)
        // More than one child means at least one machine row is laid out beside the banner row.
        DeviceHost.idleUntil { list(main).childCount > 1 }
        return main
    }

    private fun list(main: Activity) = main.findViewById<RecyclerView>(R.id.recycle_view)

    /**
     * Only laid-out rows have a holder; the !! fails for a position that is not laid out.
     */
    private fun row(main: Activity, position: Int) = list(main).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Compares the resource id the icon's drawable was created from, not the image itself.
     */
    private fun statusIcon(main: Activity, position: Int) =
            shadowOf(row(main, position).findViewById<ImageView>(R.id.iv_status).drawable).createdFromResId

    private fun nextStarted() = shadowOf(DeviceHost.app).nextStartedActivity

    @Test
    fun listShowsBannersAndMachinesAndPullToRefreshReloadsIt() {
        val main = openList("t9-list")
        val machines = synchronized(server.store) { server.store.machines.values.toList() }
        assertEquals(machines.size + 1, list(main).adapter.itemCount)
        assertEquals(machines[0].title, row(main, 1).findViewById<TextView>(R.id.tv_doll_name).text.toString())
        assertTrue(row(main, 0).findViewById<ViewGroup>(R.id.pager) != null)

        // A machine is added on the server; the user pulls the list down.
        synchronized(server.store) { server.store.machines["1999"] = Machine("1999", "Pull Bear", 5, 10, 10) }
        // finally removes machine 1999 even if an assert fails, so later tests see the store
        // unchanged.
        try {
            val refresh = main.findViewById<SwipeRefreshLayout>(R.id.refrash)
            val t = SystemClock.uptimeMillis()
            // A hand-made drag: a down at y 100, then ten moves 60 px apart, so the tenth reaches
            // 100 + 10 * 60 = 700, then an up at 700 after 110 ms.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
            for (i in 1..10) refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100f, 100f + i * 60, 0))
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100f, 700f, 0))
            assertTrue(refresh.isRefreshing)
            // Robolectric draws no frames: the spinner's move-in animation ends as its last frame would end it.
            val spinner = (0 until refresh.childCount).map { refresh.getChildAt(it) }.first { it.animation != null }
            // onAnimationEnd is protected on View, so it is called by reflection.
            View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
            // Two more than machines: the banner row and machine 1999.
            DeviceHost.idleUntil { list(main).adapter.itemCount == machines.size + 2 }
            assertFalse(refresh.isRefreshing)
        } finally {
            synchronized(server.store) { server.store.machines.remove("1999") }
        }
    }

    @Test
    fun socketsUpdateMachineStateBalanceAndMainDanmu() {
        // Called before the list opens; the first wait then expects ic_kongxian on that machine's
        // row.
        server.endRound("1003")
        val main = openList("t9-live")
        val position = synchronized(server.store) { server.store.machines.keys.indexOf("1003") } + 1
        DeviceHost.idleUntil { statusIcon(main, position) == R.drawable.ic_kongxian }

        // A list_game_state message with data 0 for 1003 must turn that row's icon to ic_busy.
        server.sendToGameSockets("""{"cmd":"list_game_state","data":0,"machine_id":"1003"}""")
        DeviceHost.idleUntil { statusIcon(main, position) == R.drawable.ic_busy }

        synchronized(server.store) { user.bean = 30 }
        server.setBalance(user.uid, 2500)
        DeviceHost.idleUntil { main.findViewById<TextView>(R.id.integral).text.toString() == "30" }
        // A balance of 2500 is shown through currency_thousand as 2.5, that is, divided by 1000.
        assertEquals(main.getString(R.string.currency_thousand, 2.5), main.findViewById<TextView>(R.id.money).text.toString())

        server.sendToChatSockets("""{"type":"game_result","content":"Ann won 12 coins on Space Rabbit","user_img":"${server.store.image("ann")}","result":"0"}""")
        val danmu = main.findViewById<DanmakuView>(R.id.danmu)
        // endsWith lets the app put text before the message content.
        DeviceHost.runUntil { danmu.currentVisibleDanmakus.collection.any { it.text.endsWith("Ann won 12 coins on Space Rabbit") } }
    }

    @Test
    fun bottomAndTopButtonsOpenTheirScreens() {
        val main = openList("t9-buttons")
        val clicks = listOf(R.id.btn_charge to RechargeActivity::class.java, R.id.btn_change to SimpleWebViewActivity::class.java,
                R.id.tips to SimpleWebViewActivity::class.java, R.id.iv_backpack_records to BackPackRecordsActivity::class.java,
                R.id.iv_me to HomePageActivity::class.java)
        // Each click must start its listed screen; web_url is collected, and it is null for
        // screens that do not carry it.
        val urls = clicks.map { (id, screen) ->
            main.findViewById<View>(id).performClick()
            DeviceHost.idle(100)
            val next = nextStarted()
            assertEquals(screen.name, next.component!!.className)
            next.getStringExtra("web_url")
        }
        // The shop URL carries the user's token; everything from &lang= on is cut off before
        // comparing.
        assertEquals("${Consts.APP_SHOP_URL}?token=${user.token}", urls[1]!!.substringBefore("&lang="))
        assertEquals(Consts.H5_GAME_METHOD, urls[2])
    }

    @Test
    fun bannersAndMachinesOpenWhatTheirAdaptersSay() {
        val main = openList("t9-banner")
        val pages = mutableListOf<View>()
        // Gathers every view with id iv_item at any depth below the banner row.
        fun collect(v: View) {
            if (v.id == R.id.iv_item) pages.add(v)
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(row(main, 0))
        val opened = pages.map {
            it.performClick()
            DeviceHost.idle(50)
            nextStarted()
        }
        // Compared as a set, so page order and repeated screens do not matter.
        assertEquals(setOf(RechargeActivity::class.java.name, InviteFriendsActivity::class.java.name, SimpleWebViewActivity::class.java.name),
                opened.map { it.component!!.className }.toSet())
        // The first intent that carries web_url must point at the server's novice.html.
        assertEquals("${server.httpBase}/novice.html", opened.first { it.hasExtra("web_url") }.getStringExtra("web_url"))

        row(main, 2).performClick()
        DeviceHost.idle(100)
        val room = nextStarted()
        assertEquals(RoomActivity::class.java.name, room.component!!.className)
        assertEquals("1002", room.getParcelableExtra<PushCoinManchine>("machine_details")!!.tuibi_id)
    }

    @Test
    fun backTwiceLeavesButOnlyWithinTheWindow() {
        val main = openList("t9-back")
        main.onBackPressed()
        DeviceHost.idle(100)
        assertEquals(main.getString(R.string.tips_agagin_exit), DeviceHost.snackbar(main))
        assertFalse(main.isFinishing)
        // The second press comes after the window has closed: it only warns again.
        DeviceHost.idle(Consts.TIME_CAN_EXIT_APP * 1000 + 500)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        // This press comes inside the window the previous press opened, so the screen finishes.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
