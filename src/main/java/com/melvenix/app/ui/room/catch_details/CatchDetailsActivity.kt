/*
 * Shows one catch record that arrives through an Intent: its icon, title, start time, hit or miss
 * label, game id, and a feedback button whose state comes from the record's status code.
 * createIntent packs the record, and parseIntentData unpacks it into info. init reads info, which
 * only parseIntentData sets, so reading it any earlier throws. When the feedback screen returns
 * OK, the button switches to its pending text and this screen returns OK to its own caller.
 */
package com.melvenix.app.ui.room.catch_details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.squareup.picasso.Picasso
import com.melvenix.app.R
import com.melvenix.app.data.bean.history.HistoryInfo
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.ui.room.history.ResultType
import com.melvenix.app.ui.room.state.StateActivity
import com.melvenix.app.utils.ImageUtils
import kotlinx.android.synthetic.main.activity_catch_details.*

class CatchDetailsActivity : BaseActivity() {

    val TAG = CatchDetailsActivity::class.java.simpleName
    private val REQUEST_CODE_STATE = 5
    override fun getLayoutId(): Int {
        return R.layout.activity_catch_details
    }

    override fun init() {
        setStatusBarColor(this)
        lightStatusBar(this)

        clickView(iv_back){
            finish()
        }

        // The first lambda shows a toast and returns false when the record has no video URL, and
        // returns true otherwise.
        clickView(tv_watch,
            {
                if (info.video_url.isNullOrEmpty()) {
                    toastshort(R.string.tips_no_video_url)
                    false
                }else{
                    true
                }
            },
            {
            })

        // The cover loads only when non-empty. It is decoded as RGB_565 and resized to 49 dp on
        // each side.
        if (!TextUtils.isEmpty(info.cover)) {
            Picasso.with(this).load(info.cover)
                    .config(Bitmap.Config.RGB_565)
                    .resize(ImageUtils.dp2px(this, 49), ImageUtils.dp2px(this, 49))
                    .into(iv_icon)
        }

        tv_name.text = info.title
        tv_time.text = info.start_time
        // Both the label text and its colour depend on whether result equals the status of
        // ResultType.SUCCESS.
        tv_mingzhong.text = getString(if (info.result == ResultType.SUCCESS.status) R.string.activity_history_get else R.string.activity_history_not_get)
        tv_mingzhong.setTextColor(resources.getColor(if (info.result == ResultType.SUCCESS.status) R.color.activity_login_btn_bg else R.color.activity_main_indicator_normal))
        tv_game_id.text = info.game_id

        // 反馈状态
        val state = info.state
        // Code "2" disables the button with pending text. "0" or "1" enable it and open the
        // feedback screen for a result. "3" disables it with done text. Any other code leaves the
        // button as laid out.
        if (state == RepresentationStatus.REPRESENTATIONING.status) {
            btn_state.isEnabled = false
            btn_state.text = getString(R.string.activity_catch_details_stateing)
        } else if (state == RepresentationStatus.REPRESENTATION.status || state == RepresentationStatus.REPRESENTATIONS.status) { // 允许反馈
            btn_state.isEnabled = true
            btn_state.text = getString(R.string.activity_catch_details_fankui_btn)
            clickView(btn_state, { startActivityForResult(StateActivity.createIntent(this, info), REQUEST_CODE_STATE) })
        } else if (state == RepresentationStatus.REPRESENTATIONED.status) { // 申请成功
            btn_state.isEnabled = false
            btn_state.text = getString(R.string.activity_catch_details_stated)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK return from the feedback screen flips the button to pending. That outcome is
        // also passed back to whoever started this screen.
        if (requestCode == REQUEST_CODE_STATE && resultCode == Activity.RESULT_OK) {
            btn_state.isEnabled = false
            btn_state.text = getString(R.string.activity_catch_details_stateing)
            setResult(Activity.RESULT_OK)
        }
    }

    companion object {

        private val EXTRA_HISTORY_ITEM = "extra_history_item"

        /**
         * The record travels under EXTRA_HISTORY_ITEM and is read back in parseIntentData.
         */
        fun createIntent(context: Context, item: HistoryInfo.HistoryItem): Intent {
            val intent = Intent(context, CatchDetailsActivity::class.java)
            intent.putExtra(EXTRA_HISTORY_ITEM, item)
            return intent
        }
    }

    private lateinit var info:HistoryInfo.HistoryItem
    override fun parseIntentData(intent: Intent?, isFromNewIntent: Boolean) {
        intent?.let{
            // A null intent leaves info unset. An intent without this extra makes the cast throw.
            info = it.getParcelableExtra<Parcelable>(EXTRA_HISTORY_ITEM) as HistoryInfo.HistoryItem
            Log.d(TAG, "the data is :$info")
        }
    }

    override fun getRootView(): View {
        return root_view
    }
}
