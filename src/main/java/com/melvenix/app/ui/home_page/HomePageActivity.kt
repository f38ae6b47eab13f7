/*
 * Shows the signed-in user's profile page. The top bar fades from transparent to solid as the page
 * scrolls. The user's name, id, avatar and coin balance are read from LocalDateManager. Each row
 * opens another screen: recharge, messages, orders, invites, feedback or invite code. Logout stops
 * two background services, clears the stored data and opens the login screen. The recharge and
 * invite-code screens share one request code, so a RESULT_OK from either one makes
 * onActivityResult re-read the stored balance.
 */
package com.melvenix.app.ui.home_page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.widget.NestedScrollView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.melvenix.app.R
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.data.websocket.catch_doll.CatchDollService
import com.melvenix.app.data.websocket.login_chat.LoginAndChatService
import com.melvenix.app.extends_.invisible
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.extends_.transparentStatusBar
import com.melvenix.app.extends_.visible
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.ui.home_page.feedback.FeedBackActivity
import com.melvenix.app.ui.home_page.feedback.InstanceType
import com.melvenix.app.ui.home_page.invite.InviteFriendsActivity
import com.melvenix.app.ui.home_page.message.SystemMessageActivity
import com.melvenix.app.ui.home_page.order.OrderDetailsActivity
import com.melvenix.app.ui.home_page.recharge.RechargeActivity
import com.melvenix.app.ui.login.LoginActivity
import com.melvenix.app.utils.LocalFormat
import com.melvenix.app.utils.Packages
import com.melvenix.app.utils.SpannableStringUtils

import kotlinx.android.synthetic.main.activity_home_page.*

import java.util.Locale

class HomePageActivity : BaseActivity() {
    val TAG: String = javaClass.simpleName
    /**
     * Used for both the recharge launch and the invite-code launch, so a result from either one
     * refreshes the balance.
     */
    private val REQUEST_CODE_CHARGE = 2

    override fun getLayoutId(): Int {
        return R.layout.activity_home_page
    }

    /**
     * Holds the latest vertical offset reported by the scroll listener.
     */
    private var mScrollY = 0

    override fun init() {
        //沉浸式状态栏
        val statusHeight = transparentStatusBar()
        lightStatusBar()
        // Moves the top bar down by the status bar height that transparentStatusBar returns, so
        // the bar is not drawn under the system bar.
        val topParams = top.layoutParams as RelativeLayout.LayoutParams
        topParams.topMargin = statusHeight
        top.layoutParams = topParams

        // Sizes the status view to cover the system status bar; it is made visible only once the
        // top bar is fully opaque.
        val statusParams = status.layoutParams as RelativeLayout.LayoutParams
        statusParams.height = statusHeight
        status.layoutParams = statusParams

        //滚动监听
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            Log.d(TAG, "the scrollY IS :" + scrollY + " ; old is " + oldScrollY)
            //用户头像距离顶部的高度
            val distant = iv_user_icon.top - top.bottom
            mScrollY = scrollY
            // While the avatar is still below the top bar, the bar's alpha grows linearly with the
            // scroll offset. For example, with distant 200 and scrollY 100, alpha is 100/200*255 =
            // 127, a half-opaque bar in the color 250,212,65.
            if (mScrollY < distant) {
                tv_title.text = getString(R.string.app_name)
                top.setBackgroundColor(Color.argb((mScrollY / distant.toFloat() * 255).toInt(), 250, 212, 65))
                status.visibility = invisible
            } else {
                // Once the scroll reaches the avatar, the title switches and the bar uses the
                // solid accent color.
                tv_title.text = getString(R.string.activity_home_page_title)
                top.setBackgroundColor(resources.getColor(R.color.colorAccent))
                setStatusBarColor()
                status.visibility = visible
            }
        })

        //版本号
        tv_version.text = resources.getString(R.string.activity_home_page_version, Packages.getVersionName(this, packageName))

        /**个人信息**/
        val userInfo = LocalDateManager.getInstance().userInfo
        if (userInfo != null) {
            // Takes the first four components of the stored user info in order: id, name, avatar
            // url and balance.
            val (uid, userName, iconUrl, coinBalance) = userInfo
            tv_user_name.text = userName
            findViewById<TextView>(R.id.userId).text = getString(R.string.activity_home_page_uid, uid)
            if (coinBalance != null) {
                tv_yu_e.text = SpannableStringUtils.addCoinIcon(resources.getString(
                        R.string.activity_home_page_item_yu_e, LocalFormat.formatMoney(this, coinBalance.toDouble().toLong())),
                        this, Locale.getDefault().language == "zh")
            }
            // An empty url skips loading, and a failed load shows the default avatar.
            if (iconUrl != null && !TextUtils.isEmpty(iconUrl))
                Picasso.with(this).load(iconUrl).error(R.drawable.ic_user_default).into(iv_user_icon)
        }

        //退出按钮
        btn_logout.clickBtnAndSetNotEnable(R.string.activity_home_page_logouting) {
            // Both services are stopped and the stored user data is cleared before this screen
            // finishes and the login screen starts.
            stopService(CatchDollService.createIntent(this))
            stopService(LoginAndChatService.createIntent(this))
            LocalDateManager.getInstance().clear()
            finish()
            startActivity(LoginActivity.createIntent(this@HomePageActivity, true))
        }

        //充值余额
        rl_charge.clickView {
            // Started for a result so that onActivityResult can refresh the balance after a
            // recharge.
            startActivityForResult(RechargeActivity.createIntent(this), REQUEST_CODE_CHARGE)
        }

        //系统消息
        rl_message.clickView {
            startActivity(SystemMessageActivity.createIntent(this@HomePageActivity))
        }

        //订单详情
        rl_order.clickView {
            startActivity(OrderDetailsActivity.createIntent(this@HomePageActivity))
        }

        //返回按钮
        iv_back.clickView {
            finishAndRightOut()
        }

        //邀请好友
        rl_invite_friends.clickView {
            startActivity(InviteFriendsActivity.createIntent(this@HomePageActivity))
        }

        //意见反馈
        rl_feedback.clickView {
            startActivity(FeedBackActivity.createIntent(this, InstanceType.FEED_BACK))
        }

        //填写邀请码
        rl_add_invite_num.clickView {
            // Reuses the recharge request code, so a successful invite-code entry also triggers
            // the balance refresh.
            startActivityForResult(FeedBackActivity.createIntent(this, InstanceType.ADD_INVITE_NUM), REQUEST_CODE_CHARGE)
        }
    }

    override fun getRootView(): View {
        return root_view
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, HomePageActivity::class.java)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on RESULT_OK for the shared request code. The returned Intent is ignored, and
        // the balance is re-read from LocalDateManager.
        if (requestCode == REQUEST_CODE_CHARGE && resultCode == Activity.RESULT_OK) {
            val userInfo = LocalDateManager.getInstance().userInfo
            if (userInfo != null) {
                // Only the balance component is needed; it is formatted the same way as in init.
                val (_, _, _, coinBalance) = userInfo
                if (coinBalance != null) {
                    tv_yu_e.text = SpannableStringUtils.addCoinIcon(resources.getString(
                            R.string.activity_home_page_item_yu_e, LocalFormat.formatMoney(this, coinBalance.toDouble().toLong())),
                            this, Locale.getDefault().language == "zh")
                }
            }
        }
    }
}
