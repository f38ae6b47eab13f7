/*
 * Drives the machine room against the test server: opening it from the list, video, info pages,
 * chat, playing a round, running short of coins, and leaving. The companion helpers are shared
 * with SocketServicesTest. openList signs in and launches to a filled machine list. openRoom taps
 * a row and waits until the game and chat sessions both name that machine. gameSessions and
 * chatSessions read those sessions from the attachments on the server's connections. Tests that
 * need the room without the list use enter() or Robolectric controllers instead. Rounds on all
 * three machines are ended before and after each test, so a play left over from one test cannot
 * keep a machine busy in the next.
 */
package com.melvenix.app.room

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jalvilia.live.JalviLiaLive
import com.jalvilia.live.model.AGEventHandler
import com.melvenix.app.R
import com.melvenix.app.data.bean.main.PushCoinManchine
import com.melvenix.app.data.bean.room.MachineInfo
import com.melvenix.app.data.bean.websocket.chat.WsClientInfo
import com.melvenix.app.ui.home_page.recharge.RechargeActivity
import com.melvenix.app.ui.main.MainActivity
import com.melvenix.app.ui.room.GameListAdapter
import com.melvenix.app.ui.room.OnlinePeopleAdapter
import com.melvenix.app.ui.room.RoomActivity
import com.melvenix.app.ui.room.RoomPresenter
import com.melvenix.app.ui.room.dialog.EditMsgDialog
import com.melvenix.app.ui.room.dialog.TipsChargeDialog
import com.melvenix.app.ui.room.room_toys.RoomInfoAdapter
import com.melvenix.launcher.DeviceHost
import com.melvenix.server.standin.ChatSocket
import com.melvenix.server.standin.GameSocket
import com.melvenix.server.standin.User
import io.reactivex.plugins.RxJavaPlugins
import master.flame.danmaku.ui.widget.DanmakuView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RoomTest {

    companion object {
        /**
         * A getter, so each use reads the server DeviceHost holds at that moment.
         */
        private val server get() = DeviceHost.server

        /**
         * mapNotNull skips connections with no session attached. The list can hold several
         * sessions for one user, so callers pick any() or single() as their case needs.
         */
        fun gameSessions(user: User) = server.game.connections.mapNotNull { it.getAttachment<GameSocket.Session>() }.filter { it.uid == user.uid }

        /**
         * The same filter for chat sessions. Tests wait for a session's room to become null after
         * the user leaves that room.
         */
        fun chatSessions(user: User) = server.chat.connections.mapNotNull { it.getAttachment<ChatSocket.Session>() }.filter { it.uid == user.uid }

        /** Signs in, starts the app from the launcher and waits for the machine list. */
        fun openList(account: String): Pair<User, Activity> {
            val user = DeviceHost.signedIn(account)
            val main = DeviceHost.follow(DeviceHost.launch(), screen = MainActivity::class.java)
            // Waits for more than one row, because openRoom maps each machine to its row by adding
            // 1 to its index.
            DeviceHost.idleUntil { main.findViewById<RecyclerView>(R.id.recycle_view).childCount > 1 }
            return user to main
        }

        /** Taps the machine's row in the list and waits until the room has logged into the machine and its chat room. */
        fun openRoom(user: User, main: Activity, machineId: String): Activity {
            // The row is the machine's position among the store's machine keys plus one, read
            // under the store's lock. If "1002" is the second key, its row is 2. An id that is not
            // in the store gives indexOf -1 and row 0.
            val position = synchronized(server.store) { server.store.machines.keys.indexOf(machineId) } + 1
            // findViewHolderForAdapterPosition returns null for a row that is not laid out, and
            // the !! then fails the test.
            main.findViewById<RecyclerView>(R.id.recycle_view).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            // Picks up the RoomActivity that the row click started.
            val room = DeviceHost.follow(main, 500, RoomActivity::class.java)
            // Both server sessions must name this machine before the room counts as entered. The
            // room must then enable play, so that a test's first click is not lost.
            DeviceHost.idleUntil { gameSessions(user).any { it.machine == machineId } && chatSessions(user).any { it.room == machineId } }
            DeviceHost.idleUntil { room.findViewById<View>(R.id.play).isEnabled }
            return room
        }

        /** The lines of the public chat, as its rows show them. */
        fun chatLines(room: Activity): List<String> {
            val chat = room.findViewById<RecyclerView>(R.id.recycle_view_public_chat)
            val adapter = chat.adapter
            // Each row is drawn by creating and binding a fresh holder, so rows that are off
            // screen are read too. Each row's view must be a TextView.
            return (0 until adapter.itemCount).map {
                val holder = adapter.createViewHolder(chat, 0)
                adapter.bindViewHolder(holder, it)
                (holder.itemView as TextView).text.toString()
            }
        }
    }

    /**
     * The digit drawables in value order, so indexOf on a drawable's resource id gives the digit
     * it shows.
     */
    private val digits = listOf(R.drawable.ic_num_0, R.drawable.ic_num_1, R.drawable.ic_num_2, R.drawable.ic_num_3, R.drawable.ic_num_4,
            R.drawable.ic_num_5, R.drawable.ic_num_6, R.drawable.ic_num_7, R.drawable.ic_num_8, R.drawable.ic_num_9)

    /**
     * Every machine id these tests play on. endRounds frees each of them.
     */
    private val machines = listOf("1001", "1002", "1003")

    private fun click(room: Activity, id: Int) = room.findViewById<View>(id).performClick()

    /** Starts Lucky Cat's room from its Intent, as the machine list does, for a signed-in user who has not granted storage yet. */
    private fun enter(account: String, videoId: String = "1001"): Activity {
        // Boots the services and signs in without a launch, then starts the room straight from its
        // Intent. The machine is always 1001 Lucky Cat; only the video id can change.
        DeviceHost.bootServices()
        DeviceHost.signedIn(account)
        return DeviceHost.start(RoomActivity.createIntent(DeviceHost.app, PushCoinManchine("1001", "Lucky Cat", null, "1", "0", videoId, "480")))
    }

    private fun playerName(room: Activity) = room.findViewById<View>(R.id.player).findViewById<TextView>(R.id.tv_name)

    /**
     * Returns the play of the first machine whose current play belongs to this user, or null if
     * there is none. It is read under the store's lock.
     */
    private fun play(user: User) = synchronized(server.store) { server.store.machines.values.firstOrNull { it.play?.user == user }?.play }

    /**
     * Runs both before and after each test.
     */
    @Before
    @After
    fun endRounds() = machines.forEach { server.endRound(it) }

    @After
    fun closeApp() = DeviceHost.closeAll()

    @Test
    fun roomShowsTheVideoAndJoinsTheMachineAndItsChatRoom() {
        val (user, main) = openList("t9-room")
        val room = openRoom(user, main, "1001")
        // The video library's container, looked up through that library's own R class.
        val video = room.findViewById<FrameLayout>(com.jalvilia.live.R.id.parent)
        // Exactly one child, and it must be a SurfaceView, shows the video view was attached.
        DeviceHost.idleUntil { video.childCount == 1 }
        assertTrue(video.getChildAt(0) is SurfaceView)
        DeviceHost.idleUntil { chatLines(room).contains(room.getString(R.string.activity_room_login, user.nickname)) }
        // The server's online count for room 1001. The header text and the avatar row must both
        // match it.
        val online = server.chat.online("1001")
        DeviceHost.idleUntil { room.findViewById<TextView>(R.id.tv_online_num).text.toString() == room.getString(R.string.activity_room_people_nums, online) }
        assertEquals(online, room.findViewById<RecyclerView>(R.id.recycle_view_photos).adapter.itemCount)
        assertEquals(user.coin.toString(), room.findViewById<TextView>(R.id.coins).text.toString())
        // The machine's info pages: its recent games, then its toy's pictures.
        val info = room.findViewById<ViewPager>(R.id.room_info)
        DeviceHost.idleUntil { info.adapter != null }
        // Moves to the second page, the toy's pictures. Its title must be the second entry of the
        // titles array.
        info.currentItem = 1
        assertEquals(room.resources.getStringArray(R.array.activity_room_info_titles)[1], info.adapter!!.getPageTitle(1))
        // The asserted 2 is the number of pictures the server gives machine 1001.
        assertEquals(2, room.findViewById<RecyclerView>(R.id.recycleIcons).adapter.itemCount)
    }

    @Test
    fun videoJoinsTheMachinesVideoChannelOnceStorageIsGranted() {
        // The video id differs from the machine id, so the joined channel shows that the name
        // comes from the video id.
        val room = enter("t9-video", videoId = "live-1001")
        val joined = mutableListOf<String?>()
        val handler = object : AGEventHandler {
            override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {}
            override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) { joined.add(channel) }
            override fun onUserOffline(uid: Int, reason: Int) {}
        }
        // Registered before the grant so the join callback is not missed. It is removed in finally
        // so later tests do not add to this list.
        JalviLiaLive.workerThread.eventHandler().addEventHandler(handler)
        try {
            // enter() leaves storage ungranted, so the channel is joined only after this grant.
            DeviceHost.grantRequestedPermissions(room)
            DeviceHost.idleUntil { joined.isNotEmpty() }
            assertEquals(listOf("live-1001"), joined)
        } finally {
            JalviLiaLive.workerThread.eventHandler().removeEventHandler(handler)
        }
    }

    @Test
    fun infoPagesTakeTheTouchSettingAfterTheRoomIsRecreated() {
        DeviceHost.bootServices()
        DeviceHost.signedIn("t9-recreate")
        // Built with a controller instead of DeviceHost.start, so the activity can be recreated.
        val controller = Robolectric.buildActivity(RoomActivity::class.java,
                RoomActivity.createIntent(DeviceHost.app, PushCoinManchine("1001", "Lucky Cat", null, "1", "0", "1001", "480"))).setup()
        // A function rather than a value: controller.get() returns the new instance after
        // recreate.
        fun room(): Activity = controller.get()
        try {
            DeviceHost.idleUntil { room().findViewById<ViewPager>(R.id.room_info).adapter != null }
            controller.recreate()
            val info = room().findViewById<ViewPager>(R.id.room_info)
            DeviceHost.idleUntil { info.adapter != null }
            (info.adapter as RoomInfoAdapter).interceptTouchEvent(false)
            // Turning touch interception off on the new adapter must reach the history list of the
            // recreated room, not the destroyed one.
            assertFalse(room().findViewById<RecyclerView>(R.id.history).isNestedScrollingEnabled)
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun recycledRowsOfPlayersWithoutAnAvatarShowTheDefaultPicture() {
        val room = enter("t9-avatars")
        // An image the server serves, used as Ann's avatar.
        val avatar = synchronized(server.store) { server.store.image("avatar-t9") }
        // A bare list that only serves as parent for holders created outside the room's own lists.
        val list = RecyclerView(room).apply { layoutManager = LinearLayoutManager(room) }
        // Binds row 0 and waits until its picture has loaded as a bitmap. It then binds the same
        // holder to row 1, which has no avatar, and returns that icon, which must not still show
        // Ann's picture.
        fun <H : RecyclerView.ViewHolder> recycled(adapter: RecyclerView.Adapter<H>, icon: (H) -> ImageView): ImageView {
            val holder = adapter.createViewHolder(list, 0)
            adapter.bindViewHolder(holder, 0)
            DeviceHost.idleUntil {
                // Advances the main looper by 100 ms on each check, so delayed image work can
                // finish.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                icon(holder).drawable is BitmapDrawable
            }
            adapter.bindViewHolder(holder, 1)
            DeviceHost.idle()
            return icon(holder)
        }
        // In the games list Bob's avatar is null.
        val games = listOf(MachineInfo.Game("1", null, null, "Ann", "1", avatar, null), MachineInfo.Game("2", null, null, "Bob", "2", null, null))
        assertEquals(R.drawable.ic_user_default, shadowOf(recycled(GameListAdapter(room, games)) { it.icon }.drawable).createdFromResId)
        // In the people list Bob's avatar is an empty string, covering the other missing form.
        val people = listOf(WsClientInfo.WsClientPerson(avatar, "1", "Ann", null, null, "1001", null, "1", null),
                WsClientInfo.WsClientPerson("", "2", "Bob", null, null, "1001", null, "2", null))
        assertEquals(R.drawable.ic_user_default, shadowOf(recycled(OnlinePeopleAdapter(people, room)) { it.icon }.drawable).createdFromResId)
    }

    @Test
    fun startPlaysAndABetWinsCoinsAndRestartsTheCountdown() {
        val (user, main) = openList("t9-play")
        val room = openRoom(user, main, "1001")
        click(room, R.id.play)
        // The player's name becomes visible once the play has started.
        DeviceHost.idleUntil { playerName(room).visibility == View.VISIBLE }
        assertEquals(user.nickname, playerName(room).text.toString())
        // The server has recorded a play for this user.
        assertTrue(play(user) != null)
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.spin).visibility)
        DeviceHost.idleUntil { room.findViewById<View>(R.id.time_bit).visibility == View.VISIBLE }
        // The countdown starts from the server's 30 seconds.
        assertTrue(digits.indexOf(shadowOf(room.findViewById<ImageView>(R.id.time_ten).drawable).createdFromResId) >= 2)

        click(room, R.id.spin)
        // Waits until the server has recorded a win from the bet.
        DeviceHost.idleUntil { play(user)!!.won > 0 }
        // The bet went out as a betin command on the game socket.
        assertTrue(gameSessions(user).single().received.any { it.contains("\"cmd\":\"betin\"") })
        val won = play(user)!!.won.toInt()
        val shown = room.findViewById<ViewGroup>(R.id.result).getChildAt(0).findViewById<ImageView>(R.id.num_piece)
        // The first result piece shows the last digit of the win: a win of 13 must show digits[3].
        DeviceHost.idleUntil { shown.drawable != null && shadowOf(shown.drawable).createdFromResId == digits[won % 10] }
        DeviceHost.idleUntil { room.findViewById<TextView>(R.id.coins).text.toString() == user.coin.toString() }
        // jifen reads 1 after the single bet.
        assertEquals("1", room.findViewById<TextView>(R.id.jifen).text.toString())
    }

    @Test
    fun startWithoutCoinsOffersRecharge() {
        val (user, main) = openList("t9-broke")
        val room = openRoom(user, main, "1003")
        // The balance is set to zero after entering, so the room learns it from the server.
        // Waiting for the coins text makes sure the click sees 0.
        server.setBalance(user.uid, 0)
        DeviceHost.idleUntil { room.findViewById<TextView>(R.id.coins).text.toString() == "0" }
        click(room, R.id.play)
        val dialog = ShadowDialog.getLatestDialog()
        // With no coins, the room offers a recharge dialog instead of starting a play.
        assertTrue(dialog is TipsChargeDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.sure).performClick()
        DeviceHost.idle(100)
        assertFalse(dialog.isShowing)
        // Confirming the dialog starts RechargeActivity for a result.
        assertEquals(RechargeActivity::class.java.name, shadowOf(room).nextStartedActivityForResult.intent.component!!.className)
        // No play was started on the server.
        assertNull(play(user))
    }

    @Test
    fun tooFewCoinsForTheMachineShowsTheServersAlert() {
        val (user, main) = openList("t9-poor")
        val room = openRoom(user, main, "1002")
        // Five coins is not zero, so no recharge dialog appears. The test relies on 5 being below
        // machine 1002's price, so the server sends its alert.
        server.setBalance(user.uid, 5)
        DeviceHost.idleUntil { room.findViewById<TextView>(R.id.coins).text.toString() == "5" }
        click(room, R.id.play)
        DeviceHost.idleUntil { DeviceHost.snackbar(room) == room.getString(R.string.activity_room_people_money_enough) }
        // Play stays enabled after the refusal, so the user can try again.
        assertTrue(room.findViewById<View>(R.id.play).isEnabled)
        assertNull(play(user))
    }

    @Test
    fun unknownMachineShowsItsAlert() {
        val (_, main) = openList("t9-unknown")
        // 1099 is not a machine on the server, and its video id is the same unknown id.
        val room = DeviceHost.start(RoomActivity.createIntent(main, PushCoinManchine("1099", "Gone", null, "1", "0", "1099", null)))
        DeviceHost.idleUntil { DeviceHost.snackbar(room) == room.getString(R.string.activity_room_machine_not_exit) }
    }

    @Test
    fun machineDetailsArrivingAfterLeavingAreDropped() {
        val errors = mutableListOf<Throwable>()
        // Rx errors that cannot be delivered go into this list instead of the default handler. The
        // handler is reset in finally so other tests keep the default.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            DeviceHost.bootServices()
            DeviceHost.signedIn("t9-gone")
            val room = Robolectric.buildActivity(RoomActivity::class.java,
                    RoomActivity.createIntent(DeviceHost.app, PushCoinManchine("1001", "Lucky Cat", null, "1", "0", "1001", "480"))).setup()
            // A separate presenter asks for machine details while the room is alive. The room is
            // destroyed before the reply is handled.
            RoomPresenter(room.get()).getMachineInfo("1001")
            room.pause().stop().destroy()
            // Idles long enough for the reply to arrive; handling it must not raise any error.
            DeviceHost.idle(1000)
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun typedMessageIsSentAndEntersThePublicChat() {
        val (user, main) = openList("t9-chat")
        val room = openRoom(user, main, "1003")
        click(room, R.id.sendMessage)
        val dialog = ShadowDialog.getLatestDialog() as EditMsgDialog
        val send = dialog.findViewById<View>(R.id.btn_send_msg)
        // Send is disabled while the box is empty.
        assertFalse(send.isEnabled)
        // The surrounding spaces are trimmed in the chat line, which must read "hello room".
        dialog.findViewById<EditText>(R.id.et_msg).setText("  hello room ")
        assertTrue(send.isEnabled)
        send.performClick()
        // Sending closes the dialog at once, before the server echoes the message.
        assertFalse(dialog.isShowing)
        DeviceHost.idleUntil { chatLines(room).contains(room.getString(R.string.activity_room_send_msg, user.nickname, "hello room")) }

        // A system message appears in the chat as its bare content.
        server.sendToChatSockets("""{"type":"sysmsg","content":"Maintenance at midnight"}""")
        DeviceHost.idleUntil { chatLines(room).last() == "Maintenance at midnight" }
    }

    @Test
    fun roundEndShowsTheRoomDanmuAndFreesTheMachine() {
        val (user, main) = openList("t9-end")
        val room = openRoom(user, main, "1003")
        click(room, R.id.play)
        DeviceHost.idleUntil { play(user) != null && playerName(room).visibility == View.VISIBLE }
        // The round is ended from the server side, not by the app.
        server.endRound("1003")
        // The play button shows again once the room learns the round is over.
        DeviceHost.idleUntil { room.findViewById<View>(R.id.play).visibility == View.VISIBLE }
        assertEquals(View.GONE, room.findViewById<View>(R.id.spin).visibility)
        assertEquals(View.INVISIBLE, playerName(room).visibility)
        val danmu = room.findViewById<DanmakuView>(R.id.danmu)
        // The round's result appears as a danmaku line ending with the player's result on machine
        // 1003, which the server calls Space Rabbit.
        DeviceHost.runUntil { danmu.currentVisibleDanmakus.collection.any { it.text.endsWith("${user.nickname} won 0 coins on Space Rabbit") } }
        // The round is over, so leaving asks nothing.
        click(room, R.id.close)
        // Close finishes the room at once, with no dialog.
        assertTrue(room.isFinishing)
    }

    @Test
    fun leavingWhilePlayingAsksFirst() {
        val (user, main) = openList("t9-leave")
        val room = openRoom(user, main, "1001")
        click(room, R.id.play)
        DeviceHost.idleUntil { playerName(room).visibility == View.VISIBLE }
        click(room, R.id.close)
        // Closing during a play shows a confirm dialog and does not finish the room.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(room.isFinishing)
        // Confirming the dialog finishes the room after a short idle.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        DeviceHost.idle(50)
        assertTrue(room.isFinishing)
    }
}
