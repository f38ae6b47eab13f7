package com.melvenix.app.history

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.melvenix.app.R
import com.melvenix.app.room.RoomTest
import com.melvenix.launcher.DeviceHost
import com.melvenix.server.standin.Play
import com.melvenix.server.standin.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** From a game in the room's history page: its player's history, the details of one game, and the complaint about it. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    private val store = DeviceHost.server.store
    private val app = DeviceHost.app

    /** Finished games on Lucky Cat, the newest first; the first [won] of them won a prize. */
    private fun played(user: User, n: Int, won: Int = 0, state: String = "0") = synchronized(store) {
        for (i in 1..n) Play(store.id(), user, store.machines.getValue("1001"), store.now()).apply {
            end = store.now()
            prizes = if (i <= won) 1 else 0
            this.state = state
            user.plays.add(this)
            machine.plays.add(0, this)
        }
        user.plays.map { it.id }
    }

    /** Enters Lucky Cat's room from the machine list, as [user]. */
    private fun room(user: User, main: Activity) = RoomTest.openRoom(user, main, "1001")

    /** Opens [player]'s history from their game in the room's history page. */
    private fun history(room: Activity, player: User): Pair<Activity, RecyclerView> {
        // The room may not have laid out its history list yet, hence the safe call inside the
        // wait.
        DeviceHost.idleUntil { room.findViewById<RecyclerView>(R.id.history)?.adapter != null }
        val games = room.findViewById<RecyclerView>(R.id.history)
        (0 until games.adapter!!.itemCount).asSequence().map {
            games.scrollToPosition(it)
            DeviceHost.idle(0)
            games.findViewHolderForAdapterPosition(it)!!.itemView
        }.first { it.findViewById<TextView>(R.id.tv_game_list_name).text.toString() == player.nickname }.performClick()
        // startNext returns the screen that the row click started.
        val screen = DeviceHost.startNext()!!
        val list = screen.findViewById<RecyclerView>(R.id.recycle_view)
        DeviceHost.idleUntil { list.adapter != null }
        return screen to list
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun historyLoadsPageByPage() {
        val (user, main) = RoomTest.openList("history-pages")
        played(user, 25, won = 2)
        val (screen, list) = history(room(user, main), user)
        assertEquals(user.nickname, text(screen, R.id.tv_nickname))
        // The count shows "2" because only the first two of the 25 games won a prize.
        assertEquals(app.getString(R.string.activity_history_count, "2"), text(screen, R.id.tv_count))
        assertEquals(11, list.adapter!!.itemCount) // 10 games and the loading row
        // Row 0 must show the label for a game that won a prize.
        assertEquals(app.getString(R.string.activity_history_get), list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_get).text.toString())
        // More scroll events while page 2 is on its way ask for no other page.
        DeviceHost.scrollTo(list, 10, 2)
        // Pages hold 10 games: 20 games and the loading row make 21, and the last page brings the
        // remaining 5 for 25.
        DeviceHost.idleUntil { list.adapter!!.itemCount == 21 }
        DeviceHost.idle()
        assertEquals(21, list.adapter!!.itemCount)
        list.scrollToPosition(20)
        DeviceHost.idleUntil { list.adapter!!.itemCount == 25 }
    }

    @Test
    fun complaintInOwnWordsFromTheGameDetails() {
        val (user, main) = RoomTest.openList("history-complaint")
        // played returns all the user's game ids, and this user has only this one.
        val game = played(user, 1)[0]
        val (history, list) = history(room(user, main), user)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = DeviceHost.startNext()!!
        assertEquals(game, text(details, R.id.tv_game_id))
        // No game won, since played defaults won to 0, so the details show the not-won label.
        assertEquals(app.getString(R.string.activity_history_not_get), text(details, R.id.tv_mingzhong))

        details.findViewById<View>(R.id.btn_state).performClick()
        val state = DeviceHost.startNext()!!
        val reasons = state.findViewById<RecyclerView>(R.id.recycle_view)
        // The reasons come from the server, so the wait runs until all three rows are there.
        DeviceHost.idleUntil { reasons.adapter?.itemCount == 3 }
        reasons.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // "Other", told in the user's words
        val dialog = ShadowDialog.getLatestDialog()
        val send = dialog.findViewById<Button>(R.id.btn_send_msg)
        // Sending stays disabled while the message box is empty.
        assertFalse(send.isEnabled)
        dialog.findViewById<EditText>(R.id.et_msg).setText("  Coins stuck  ")
        // The counter counts all 15 characters of "  Coins stuck  ", spaces included, while the
        // complaint saved below is trimmed and prefixed with the reason.
        assertEquals(app.getString(R.string.activity_state_dialog_text_length, 15), dialog.findViewById<TextView>(R.id.tv_num).text.toString())
        send.performClick()
        // The dialog closes as soon as send is clicked, before the server's answer.
        assertFalse(dialog.isShowing)
        DeviceHost.idleUntil { DeviceHost.snackbar(state) == app.getString(R.string.tips_submit_success) }
        // After success the complaint screen finishes itself.
        DeviceHost.idleUntil { state.isFinishing }
        synchronized(store) { assertEquals("Other: Coins stuck", user.plays[0].complaint) }

        // Handing the complaint screen's result back makes the details show the complaint as under
        // review, with its button disabled.
        DeviceHost.returnResult(state, details)
        assertEquals(app.getString(R.string.activity_catch_details_stateing), text(details, R.id.btn_state))
        assertFalse(details.findViewById<View>(R.id.btn_state).isEnabled)
        details.finish()
        // Returning to the history screen lets the same row be opened again with fresh details.
        DeviceHost.returnResult(details, history)
        // Opened again, the game shows the complaint under review.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(app.getString(R.string.activity_catch_details_stateing), text(DeviceHost.startNext()!!, R.id.btn_state))
    }

    @Test
    fun refusedComplaintCanBeSentAgain() {
        val (user, main) = RoomTest.openList("history-refused")
        played(user, 1)
        val (_, list) = history(room(user, main), user)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = DeviceHost.startNext()!!
        // No video of this game to watch.
        details.findViewById<View>(R.id.tv_watch).performClick()
        // The game has no video address, so watching only shows a message.
        assertEquals(app.getString(R.string.tips_no_video_url), DeviceHost.snackbar(details))
        details.findViewById<View>(R.id.btn_state).performClick()
        val state = DeviceHost.startNext()!!
        val reasons = state.findViewById<RecyclerView>(R.id.recycle_view)
        DeviceHost.idleUntil { reasons.adapter?.itemCount == 3 }
        // Complained about from another phone meanwhile: the server refuses a second one.
        synchronized(store) { user.plays[0].complaint = "Video froze: " }
        val submit = state.findViewById<TextView>(R.id.tv_sub)
        submit.performClick()
        // Submit is disabled while the request is out and enabled again once the refusal comes
        // back.
        DeviceHost.idleUntil { submit.isEnabled }
        // The server's own refusal text is shown as is.
        assertEquals("cannot complain about this game", DeviceHost.snackbar(state))
        // The screen stays open after a refusal, so the user can try again.
        assertFalse(state.isFinishing)
    }

    @Test
    fun detailsFollowTheComplaintStateAndOnlyForOwnGames() {
        val other = DeviceHost.signedIn("history-other")
        // The other player's game also goes to the front of Lucky Cat's list, so it appears in the
        // room's history.
        played(other, 1)
        val (me, main) = RoomTest.openList("history-me")
        played(me, 1, state = "3")
        played(me, 1, state = "2")
        val room = room(me, main)
        // Someone else's history opens no game details.
        history(room, other).second.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A null result means the click on another player's game started no screen.
        assertNull(DeviceHost.startNext())

        val (_, list) = history(room, me)
        // Row 0 is expected to be the game in state "3", with the handled label, and row 1 the
        // game in state "2", with the under-review label. In both cases the complaint button is
        // disabled.
        for ((row, label) in listOf(0 to R.string.activity_catch_details_stated, 1 to R.string.activity_catch_details_stateing)) {
            list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            val details = DeviceHost.startNext()!!
            assertEquals(app.getString(label), text(details, R.id.btn_state))
            assertFalse(details.findViewById<View>(R.id.btn_state).isEnabled)
        }
    }
}
