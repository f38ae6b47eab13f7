package com.melvenix.app.history

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.melvenix.app.R
import com.melvenix.app.ui.room.history.HistoryActivity
import com.melvenix.launcher.DeviceHost
import com.melvenix.server.standin.Play
import com.melvenix.server.standin.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A player's game history, the details of one game, and the complaint about it. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    private val store = DeviceHost.server.store
    private val app = DeviceHost.app

    /** Finished games on Lucky Cat, the newest first; the first [won] of them won a prize. */
    private fun played(user: User, n: Int, won: Int = 0, state: String = "0") = synchronized(store) {
        for (i in 1..n) user.plays.add(Play(store.id(), user, store.machines.getValue("1001"), store.now()).apply {
            end = store.now()
            prizes = if (i <= won) 1 else 0
            this.state = state
        })
        user.plays.map { it.id }
    }

    /** Opens the history as a game row in the room opens it. */
    private fun history(uid: String): Pair<Activity, RecyclerView> {
        val screen = DeviceHost.start(HistoryActivity.createIntent(app, uid))
        val list = screen.findViewById<RecyclerView>(R.id.recycle_view)
        DeviceHost.idleUntil { list.adapter != null }
        return screen to list
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun historyLoadsPageByPage() {
        val user = DeviceHost.signedIn("history-pages")
        played(user, 12, won = 2)
        val (screen, list) = history(user.uid)
        assertEquals(user.nickname, text(screen, R.id.tv_nickname))
        assertEquals(app.getString(R.string.activity_history_count, "2"), text(screen, R.id.tv_count))
        assertEquals(11, list.adapter!!.itemCount) // 10 games and the loading row
        assertEquals(app.getString(R.string.activity_history_get), list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_get).text.toString())
        list.scrollToPosition(10)
        DeviceHost.idleUntil { list.adapter!!.itemCount == 12 }
        DeviceHost.idle()
        assertEquals(12, list.adapter!!.itemCount)
    }

    @Test
    fun complaintInOwnWordsFromTheGameDetails() {
        val user = DeviceHost.signedIn("history-complaint")
        val game = played(user, 1)[0]
        val (history, list) = history(user.uid)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = DeviceHost.startNext()!!
        assertEquals(game, text(details, R.id.tv_game_id))
        assertEquals(app.getString(R.string.activity_history_not_get), text(details, R.id.tv_mingzhong))

        details.findViewById<View>(R.id.btn_state).performClick()
        val state = DeviceHost.startNext()!!
        val reasons = state.findViewById<RecyclerView>(R.id.recycle_view)
        DeviceHost.idleUntil { reasons.adapter?.itemCount == 3 }
        reasons.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // "Other", told in the user's words
        val dialog = ShadowDialog.getLatestDialog()
        val send = dialog.findViewById<Button>(R.id.btn_send_msg)
        assertFalse(send.isEnabled)
        dialog.findViewById<EditText>(R.id.et_msg).setText("  Coins stuck  ")
        assertEquals(app.getString(R.string.activity_state_dialog_text_length, 15), dialog.findViewById<TextView>(R.id.tv_num).text.toString())
        send.performClick()
        assertFalse(dialog.isShowing)
        DeviceHost.idleUntil { state.isFinishing }
        assertEquals(app.getString(R.string.tips_submit_success), DeviceHost.snackbar(state))
        synchronized(store) { assertEquals("Other: Coins stuck", user.plays[0].complaint) }

        DeviceHost.returnResult(state, details)
        assertEquals(app.getString(R.string.activity_catch_details_stateing), text(details, R.id.btn_state))
        assertFalse(details.findViewById<View>(R.id.btn_state).isEnabled)
        details.finish()
        DeviceHost.returnResult(details, history)
        // Opened again, the game shows the complaint under review.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(app.getString(R.string.activity_catch_details_stateing), text(DeviceHost.startNext()!!, R.id.btn_state))
    }

    @Test
    fun refusedComplaintCanBeSentAgain() {
        val user = DeviceHost.signedIn("history-refused")
        played(user, 1)
        val (_, list) = history(user.uid)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = DeviceHost.startNext()!!
        // No video of this game to watch.
        details.findViewById<View>(R.id.tv_watch).performClick()
        assertEquals(app.getString(R.string.tips_no_video_url), DeviceHost.snackbar(details))
        details.findViewById<View>(R.id.btn_state).performClick()
        val state = DeviceHost.startNext()!!
        val reasons = state.findViewById<RecyclerView>(R.id.recycle_view)
        DeviceHost.idleUntil { reasons.adapter?.itemCount == 3 }
        // Complained about from another phone meanwhile: the server refuses a second one.
        synchronized(store) { user.plays[0].complaint = "Video froze: " }
        val submit = state.findViewById<TextView>(R.id.tv_sub)
        submit.performClick()
        DeviceHost.idleUntil { submit.isEnabled }
        assertEquals("cannot complain about this game", DeviceHost.snackbar(state))
        assertFalse(state.isFinishing)
    }

    @Test
    fun detailsFollowTheComplaintStateAndOnlyForOwnGames() {
        val other = DeviceHost.signedIn("history-other")
        played(other, 1)
        val me = DeviceHost.signedIn("history-me")
        played(me, 1, state = "3")
        played(me, 1, state = "2")
        // Someone else's history opens no game details.
        history(other.uid).second.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertNull(DeviceHost.startNext())

        val (_, list) = history(me.uid)
        for ((row, label) in listOf(0 to R.string.activity_catch_details_stated, 1 to R.string.activity_catch_details_stateing)) {
            list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            val details = DeviceHost.startNext()!!
            assertEquals(app.getString(label), text(details, R.id.btn_state))
            assertFalse(details.findViewById<View>(R.id.btn_state).isEnabled)
        }
    }
}
