package com.melvenix.app.home

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.melvenix.app.R
import com.melvenix.app.ui.home_page.HomePageActivity
import com.melvenix.app.ui.home_page.invite.InviteFriendsActivity
import com.melvenix.app.ui.home_page.message.SystemMessageActivity
import com.melvenix.app.ui.home_page.order.OrderDetailsActivity
import com.melvenix.app.ui.home_page.recharge.RechargeActivity
import com.melvenix.app.ui.main.MainActivity
import com.melvenix.launcher.DeviceHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Me: the profile shown, its menu entries, its toolbar and the balance refreshed by the invite code screen. */
@RunWith(RobolectricTestRunner::class)
class MeTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun meShowsTheProfileAndOpensEachEntry() {
        val user = DeviceHost.signedIn("t10-me")
        // follow waits until the launch has led to MainActivity; the second call below gives Me up
        // to 1000 ms.
        val main = DeviceHost.follow(DeviceHost.launch(), screen = MainActivity::class.java)
        main.findViewById<View>(R.id.iv_me).performClick()
        val me = DeviceHost.follow(main, 1000, HomePageActivity::class.java)

        assertEquals(HomePageActivity::class.java, me.javaClass)
        assertEquals(user.nickname, text(me, R.id.tv_user_name))
        assertEquals("ID: ${user.uid}", text(me, R.id.userId))
        assertEquals("Balance 100 coin", text(me, R.id.tv_yu_e))
        assertEquals("Version 1.0", text(me, R.id.tv_version))
        // The server's 1-pixel avatar replaces the default picture; Picasso hands it over after a delay on the device's clock.
        val avatar = me.findViewById<ImageView>(R.id.iv_user_icon)
        // Each pass advances the main looper's clock by 100 ms, so the delayed hand-off can run. A
        // width of 1 tells the server's avatar apart from the default picture.
        DeviceHost.idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            (avatar.drawable as? BitmapDrawable)?.bitmap?.width == 1
        }

        val screens = listOf(R.id.rl_charge to RechargeActivity::class.java, R.id.rl_message to SystemMessageActivity::class.java,
                R.id.rl_order to OrderDetailsActivity::class.java, R.id.rl_invite_friends to InviteFriendsActivity::class.java)
        // These four entries are checked only by the intent they start; nextStartedActivity takes
        // each intent off the queue, so every pass sees only its own.
        for ((entry, screen) in screens) {
            me.findViewById<View>(entry).performClick()
            assertEquals(screen.name, shadowOf(DeviceHost.app).nextStartedActivity.component!!.className)
        }
        // These two entries are opened for real and told apart by their title text.
        for ((entry, title) in listOf(R.id.rl_feedback to "Feedback", R.id.rl_add_invite_num to "Enter invite code")) {
            me.findViewById<View>(entry).performClick()
            assertEquals(title, text(DeviceHost.startNext()!!, R.id.tv_title))
        }
    }

    @Test
    fun toolbarFadesInUntilTheAvatarThenTurnsSolid() {
        DeviceHost.signedIn("t10-scroll")
        DeviceHost.server
        val me = DeviceHost.start(HomePageActivity.createIntent(DeviceHost.app))
        val scroll = me.findViewById<NestedScrollView>(R.id.scrollView)
        val top = me.findViewById<View>(R.id.top)
        // The gap between the toolbar's bottom and the avatar's top is the scroll at which the
        // toolbar turns fully solid.
        val distance = me.findViewById<View>(R.id.iv_user_icon).top - top.bottom

        // Halfway there, the alpha is 255 × 0.5 = 127.5, kept as 127. The title still shows the
        // app name and the status view is still hidden.
        scroll.scrollTo(0, distance / 2)
        assertEquals("Coin Pusher", text(me, R.id.tv_title))
        assertEquals(127, (top.background as ColorDrawable).alpha)
        assertEquals(View.INVISIBLE, me.findViewById<View>(R.id.status).visibility)

        // At the full distance the alpha reaches 255, the title switches to "Me" and the status
        // view shows.
        scroll.scrollTo(0, distance)
        assertEquals("Me", text(me, R.id.tv_title))
        assertEquals(255, (top.background as ColorDrawable).alpha)
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.status).visibility)
    }

    @Test
    fun anAcceptedInviteCodeRefreshesTheBalanceOnReturn() {
        val inviter = DeviceHost.signedIn("t10-inviter")
        val user = DeviceHost.signedIn("t10-invited")
        DeviceHost.server
        val me = DeviceHost.start(HomePageActivity.createIntent(DeviceHost.app))
        me.findViewById<View>(R.id.rl_add_invite_num).performClick()
        val code = DeviceHost.startNext()!!
        // The inviter's uid is the invite code.
        code.findViewById<EditText>(R.id.et_add_num).setText(inviter.uid)
        code.findViewById<View>(R.id.btn_add_invite_num).performClick()
        DeviceHost.idleUntil { DeviceHost.snackbar(code) == "Submitted, thank you" }

        // Both users gain 50 coins, 100 + 50 = 150, on the server, while Me still shows 100.
        assertEquals(150L, DeviceHost.server.user(user.uid)!!.coin)
        assertEquals(150L, DeviceHost.server.user(inviter.uid)!!.coin)
        assertEquals("Balance 100 coin", text(me, R.id.tv_yu_e))
        code.onBackPressed()
        // Only when Me gets the code screen's result back does it reload and show 150.
        DeviceHost.returnResult(code, me)
        assertEquals("Balance 150 coin", text(me, R.id.tv_yu_e))
    }
}
