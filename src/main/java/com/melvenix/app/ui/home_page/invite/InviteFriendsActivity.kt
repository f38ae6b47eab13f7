/*
 * Shows the user's invite message and invite code. init creates the presenter and asks it to load
 * the invite info, and the presenter later calls showInviteInfo on the main thread with the
 * result. The two share buttons stay disabled from init until that callback arrives, so they
 * cannot be tapped before any data exists.
 */
package com.melvenix.app.ui.home_page.invite

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View

import com.melvenix.app.R
import com.melvenix.app.data.bean.backpack.InviteFriendsInfo
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_invite_friends.*

class InviteFriendsActivity : BaseActivity(), InviteFriendsUiInterface {
    val TAG = javaClass.simpleName
    private lateinit var presenter: InviteFriendsPresenter


    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, InviteFriendsActivity::class.java)
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_invite_friends

    override fun init() {
        setStatusBarColor(this)
        lightStatusBar(this)
        presenter = InviteFriendsPresenter(this)
        presenter.getInviteInfo()
        iv_back.clickView { finishAndRightOut() }
        // The request above finishes asynchronously and its result is posted to the main thread,
        // so these buttons are disabled before showInviteInfo can re-enable them.
        btn_share_wechat.isEnabled = false
        btn_share_friends.isEnabled = false

    }

    override fun getRootView(): View = root_view

    // Called by InviteFriendsPresenter after a successful load. Click handlers are attached only
    // when info.share is non-null; otherwise the buttons are enabled but get no handler from this
    // method.
    override fun showInviteInfo(info: InviteFriendsInfo.InviteFriendsDetails) {
        Log.d(TAG, "the message is : $info")
        btn_share_wechat.isEnabled = true
        btn_share_friends.isEnabled = true
        tv_message.text = info.referee_content
        tv_invite_num.text = info.referee_code
        if (info.share != null) {
            btn_share_wechat.clickBtnAndSetNotEnable(R.string.tips_shareing) {
            }

            btn_share_friends.clickBtnAndSetNotEnable(R.string.tips_shareing) {
            }

        }
    }
}
