package com.melvenix.app.home

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.melvenix.app.R
import com.melvenix.app.ui.home_page.HomePageActivity
import com.melvenix.launcher.DeviceHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** System messages, invite friends, the invite code and feedback, each opened from Me. */
@RunWith(RobolectricTestRunner::class)
class MessageInviteFeedbackTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Returns the screen that the click on the Me entry started.
     */
    private fun openFromMe(entry: Int): Activity {
        DeviceHost.server
        val me = DeviceHost.start(HomePageActivity.createIntent(DeviceHost.app))
        me.findViewById<View>(entry).performClick()
        return DeviceHost.startNext()!!
    }

    @Test
    fun systemMessagesPageInAsTheListScrolls() {
        val user = DeviceHost.signedIn("t10-messages")
        // The server also holds a welcome message for each user, so 24 notices make 25 messages in
        // all.
        for (i in 1..24) DeviceHost.server.addMessage(user.uid, "Notice $i", "Text $i")
        val messages = openFromMe(R.id.rl_message)
        val list = messages.findViewById<RecyclerView>(R.id.recycle_view)
        DeviceHost.idleUntil { list.adapter != null }
        // The first page is 10 messages and the loading row, newest first, so the top row is
        // "Notice 24".
        assertEquals(11, list.adapter.itemCount)
        assertEquals("Notice 24", list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())

        // More scroll events while page 2 is on its way ask for no other page.
        DeviceHost.scrollTo(list, 10, 2)
        // Pages of 10 give 21 rows after page 2, and page 3 brings the remaining 5 for 25.
        DeviceHost.idleUntil { list.adapter.itemCount == 21 }
        DeviceHost.idle()
        assertEquals(21, list.adapter.itemCount)
        list.scrollToPosition(20)
        DeviceHost.idleUntil { list.adapter.itemCount == 25 }
        list.scrollToPosition(24)
        // After the last page, waiting 500 ms at the bottom adds no rows, and the oldest message,
        // the welcome, sits at position 24.
        DeviceHost.idle(500)
        assertEquals(25, list.adapter.itemCount)
        assertEquals("Welcome", list.findViewHolderForAdapterPosition(24).itemView.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun inviteFriendsShowsTheInviteInfo() {
        val user = DeviceHost.signedIn("t10-invite-info")
        val invite = openFromMe(R.id.rl_invite_friends)
        // The invite number shown is the user's uid, filled in once the server answers.
        DeviceHost.idleUntil { text(invite, R.id.tv_invite_num) == user.uid }
        assertEquals("Friends who enter your code get 50 coins, and so do you.", text(invite, R.id.tv_message))
        assertTrue(invite.findViewById<View>(R.id.btn_share_wechat).isEnabled)
    }

    @Test
    fun feedbackIsPostedAndThanked() {
        val user = DeviceHost.signedIn("t10-feedback")
        val feedback = openFromMe(R.id.rl_feedback)
        // The spaces around the text must be trimmed off before it is stored.
        feedback.findViewById<EditText>(R.id.et_feedback).setText("  More machines please ")
        feedback.findViewById<View>(R.id.btn_feed_back).performClick()
        DeviceHost.idleUntil { DeviceHost.snackbar(feedback) == "Submitted, thank you" }

        assertEquals(listOf("More machines please"), DeviceHost.server.user(user.uid)!!.feedback)
        // After success the field is cleared and the button is enabled again for another message.
        assertEquals("", text(feedback, R.id.et_feedback))
        assertTrue(feedback.findViewById<View>(R.id.btn_feed_back).isEnabled)
    }

    @Test
    fun emptyFeedbackIsRefused() {
        val user = DeviceHost.signedIn("t10-feedback-empty")
        val feedback = openFromMe(R.id.rl_feedback)
        // Text of only spaces counts as empty.
        feedback.findViewById<EditText>(R.id.et_feedback).setText("   ")
        feedback.findViewById<View>(R.id.btn_feed_back).performClick()

        // The refusal shows straight away, without waiting for the server. The 500 ms idle then
        // confirms that nothing was posted.
        assertEquals("Please write your feedback", DeviceHost.snackbar(feedback))
        DeviceHost.idle(500)
        assertEquals(emptyList<String>(), DeviceHost.server.user(user.uid)!!.feedback)
        assertTrue(feedback.findViewById<View>(R.id.btn_feed_back).isEnabled)
    }

    @Test
    fun emptyInviteCodeIsRefused() {
        val user = DeviceHost.signedIn("t10-code-empty")
        val code = openFromMe(R.id.rl_add_invite_num)
        // Nothing is typed, so the code is empty.
        code.findViewById<View>(R.id.btn_add_invite_num).performClick()

        assertEquals("Please enter an invite code", DeviceHost.snackbar(code))
        // After 1000 ms the server still has no referee for the user, and the button keeps its
        // label.
        DeviceHost.idle(1000)
        assertEquals(null, DeviceHost.server.user(user.uid)!!.referee)
        assertEquals("Submit", text(code, R.id.btn_add_invite_num))
    }

    @Test
    fun aRefusedInviteCodeShowsTheServersMessageAndAllowsARetry() {
        val user = DeviceHost.signedIn("t10-own-code")
        val code = openFromMe(R.id.rl_add_invite_num)
        // The user's own uid is refused by the server, whose message is shown as it stands.
        code.findViewById<EditText>(R.id.et_add_num).setText(user.uid)
        code.findViewById<View>(R.id.btn_add_invite_num).performClick()
        DeviceHost.idleUntil { DeviceHost.snackbar(code) == "invalid invite code" }

        val button = code.findViewById<Button>(R.id.btn_add_invite_num)
        assertTrue(button.isEnabled)
        assertEquals("Submit", button.text.toString())
        // Without RESULT_OK, Me has no reason to reload, and the balance on the server stays at
        // 100.
        assertNotEquals(Activity.RESULT_OK, shadowOf(code).resultCode)
        assertEquals(100L, DeviceHost.server.user(user.uid)!!.coin)
    }
}
