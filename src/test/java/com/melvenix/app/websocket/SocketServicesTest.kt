/*
 * Tests the game and chat socket services in the signed-in app. It covers binding and heartbeats,
 * recovery after the server drops a user's connections, detaching the room's callbacks when the
 * room closes, and closing a socket that opens after its service was destroyed. RoomTest's helpers
 * reach the list and the room and read each user's server sessions. After each test the app is
 * closed and the round on machine 1001 is ended, since one test plays on that machine.
 */
package com.melvenix.app.websocket

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.koushikdutta.async.AsyncServer
import com.melvenix.app.R
import com.melvenix.app.data.websocket.IWsBinder
import com.melvenix.app.data.websocket.catch_doll.CatchDollService
import com.melvenix.app.room.RoomTest.Companion.chatLines
import com.melvenix.app.room.RoomTest.Companion.chatSessions
import com.melvenix.app.room.RoomTest.Companion.gameSessions
import com.melvenix.app.room.RoomTest.Companion.openList
import com.melvenix.app.room.RoomTest.Companion.openRoom
import com.melvenix.app.ui.room.RoomActivity
import com.melvenix.launcher.DeviceHost
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import master.flame.danmaku.ui.widget.DanmakuView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class SocketServicesTest {

    /**
     * A getter, so each use reads the server DeviceHost holds at that moment.
     */
    private val server get() = DeviceHost.server

    @After
    fun closeApp() = DeviceHost.closeAll()

    @After
    fun endRounds() = server.endRound("1001")

    @Test
    fun signedInAppConnectsBindsAndSendsHeartbeats() {
        val (user, main) = openList("t9-connect")
        // single() requires exactly one session per socket for this user.
        val game = gameSessions(user).single().received
        val chat = chatSessions(user).single().received
        // The game socket sent bind and a pong; the chat socket sent BindUid and a pong.
        assertTrue(game.any { it.contains("\"cmd\":\"bind\"") } && game.any { it.contains("\"_method_\":\"pong\"") })
        assertTrue(chat.any { it.contains("\"_method_\":\"BindUid\"") } && chat.any { it.contains("\"_method_\":\"pong\"") })

        // A message without "cmd" is dropped; the next one is still dispatched.
        server.sendToGameSockets("""{"data":{"coin":1,"bean":1}}""")
        // The balance change is pushed after the bad message. The list's money text must reach 42,
        // showing that dispatch kept going.
        server.setBalance(user.uid, 42)
        DeviceHost.idleUntil { main.findViewById<TextView>(R.id.money).text.toString() == "42" }
    }

    @Test
    fun droppedSocketsReconnectAndTheRoomLogsBackIn() {
        val (user, main) = openList("t9-drop")
        val room = openRoom(user, main, "1001")
        // The session before the drop, compared by identity so that a new session is recognized.
        val before = gameSessions(user).single()
        // Closes every connection of this user from the server side.
        server.dropConnections(user.uid)
        DeviceHost.idleUntil {
            gameSessions(user).any { it !== before && it.machine == "1001" } && chatSessions(user).any { it.room == "1001" }
        }
        // The new game session sent bind again.
        assertTrue(gameSessions(user).single().received.any { it.contains("\"cmd\":\"bind\"") })
        room.findViewById<View>(R.id.play).performClick()
        // Play must still work on the new connection.
        DeviceHost.idleUntil { room.findViewById<View>(R.id.spin).visibility == View.VISIBLE }
    }

    @Test
    fun leavingTheRoomClearsItsCallbacksAndKeepsTheList() {
        val (user, main) = openList("t9-clear")
        // Row 1 is machine 1001, as the wait below confirms.
        main.findViewById<RecyclerView>(R.id.recycle_view).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        DeviceHost.idle(100)
        // The started intent is built into a controller, so the room can be destroyed by hand.
        val controller = Robolectric.buildActivity(RoomActivity::class.java, shadowOf(DeviceHost.app).nextStartedActivity).setup()
        val room: Activity = controller.get()
        // Waits until the room has chat lines; they are compared again after leaving.
        DeviceHost.idleUntil { chatSessions(user).any { it.room == "1001" } && chatLines(room).isNotEmpty() }
        val lines = chatLines(room)
        room.findViewById<View>(R.id.close).performClick()
        controller.pause().stop().destroy()
        // Leaving clears the room from the user's chat session.
        DeviceHost.idleUntil { chatSessions(user).single().room == null }

        // Room messages reach the list no more; the list's own still come, after them on the same sockets.
        server.sendToGameSockets("""{"cmd":"alert","data":"x","machine_id":"1001","code":"3"}""")
        // A game state for 1001 must still reach the list and mark its row busy.
        server.sendToGameSockets("""{"cmd":"list_game_state","data":0,"machine_id":"1001"}""")
        // This system message must not enter the closed room's chat.
        server.sendToChatSockets("""{"type":"sysmsg","content":"Room news"}""")
        // A game result, with a server image as user_img, must still reach the list's danmaku.
        server.sendToChatSockets("""{"type":"game_result","content":"Bo won 3 coins","user_img":"${server.store.image("bo")}","result":"0"}""")
        val status = main.findViewById<RecyclerView>(R.id.recycle_view).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.iv_status)
        DeviceHost.idleUntil { shadowOf(status.drawable).createdFromResId == R.drawable.ic_busy }
        val danmu = main.findViewById<DanmakuView>(R.id.danmu)
        DeviceHost.runUntil { danmu.currentVisibleDanmakus.collection.any { it.text.endsWith("Bo won 3 coins") } }
        // The alert for 1001 sent above must not show on the closed room.
        assertNull(DeviceHost.snackbar(room))
        // The closed room's chat is unchanged.
        assertEquals(lines, chatLines(room))
    }

    @Test
    fun aSocketThatOpensAfterItsServiceIsGoneIsClosed() {
        // opened counts the game connections ever opened, so a rise shows the socket did open.
        val before = server.game.opened.get()
        // The connect is asked for at once, and the socket thread is held until the service is gone.
        val held = CountDownLatch(1)
        // IO work runs on the calling thread, so the connect is asked for before destroy.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Blocks the AsyncServer thread until the latch counts down, so the socket cannot open
        // yet.
        AsyncServer.getDefault().post { held.await() }
        try {
            val service = Robolectric.buildService(CatchDollService::class.java).create()
            (service.get().onBind(null) as IWsBinder).startConnectWebSocket {}
            // The service is destroyed while its socket is still pending.
            service.destroy()
        } finally {
            // Released in finally, so the socket thread is never left blocked.
            held.countDown()
            RxJavaPlugins.reset()
        }
        // The socket did open at the server and was then closed, leaving no game connection at
        // all.
        DeviceHost.idleUntil { server.game.opened.get() > before && server.game.connections.isEmpty() }
    }
}
