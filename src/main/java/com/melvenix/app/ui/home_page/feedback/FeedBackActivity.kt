/*
 * Shows one of two single-field forms, free-text feedback or an invite number, chosen by the
 * InstanceType extra that createIntent puts on the Intent. parseIntentData reads that extra into
 * type, and init switches on it, so type must be set before init runs. A submit sends the trimmed
 * text to FeedBackPresenter. The presenter answers through the FeedBackUiInterface callbacks at
 * the bottom, which re-enable the submit button and reset its label.
 */
package com.melvenix.app.ui.home_page.feedback

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.melvenix.app.R
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.base.BaseActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedBackActivity : BaseActivity(), FeedBackUiInterface {
    companion object {
        private val KEY_INSTANCE_TYPE = "instance_type"
        /**
         * Enums are Serializable, so putExtra stores the type that parseIntentData reads back with
         * getSerializableExtra.
         */
        fun createIntent(context: Context, type: InstanceType): Intent {
            val intent = Intent(context, FeedBackActivity::class.java)
            intent.putExtra(KEY_INSTANCE_TYPE, type)
            return intent
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_feedback

    private lateinit var mInputManager: InputMethodManager
    private lateinit var presenter: FeedBackPresenter
    private lateinit var type: InstanceType
    @SuppressLint("MissingPermission")
    override fun init() {
        setStatusBarColor()
        lightStatusBar()
        mInputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        presenter = FeedBackPresenter(this)
        when (type) {
            InstanceType.FEED_BACK -> {
                tv_title.text = getString(R.string.activity_feed_back_title)
                ll_feed_back.visibility = View.VISIBLE
                // The first lambda toasts and returns false when the trimmed text is empty, for
                // example "   " trims to "". The second lambda sends the trimmed text.
                btn_feed_back.clickBtnAndSetNotEnable(
                    R.string.activity_feed_back_subing, {
                        if (TextUtils.isEmpty(et_feedback.text.trim())) {
                            toastshort(R.string.activity_feed_back_et_no_null)
                            false
                        } else {
                            true
                        }
                    }, {
                        presenter.seedBack(et_feedback.text.trim().toString())
                    }
                )
            }
            InstanceType.ADD_INVITE_NUM -> {
                tv_title.text = getString(R.string.activity_feed_back_add_num_title)
                ll_add_invite_num.visibility = View.VISIBLE
                btn_add_invite_num.clickBtnAndSetNotEnable(
                    R.string.tips_submiting, {
                        if (TextUtils.isEmpty(et_add_num.text.trim())){
                            toastshort(R.string.activity_feed_back_add_num_not_null)
                            false
                        }else true
                    },{
                        // Hide the keyboard first, then submit after a short delay
                        mInputManager.hideSoftInputFromWindow(this.window.decorView.windowToken, 0)
                        // The Disposable is kept in mTimer so the pending post can be cancelled,
                        // and the subscriber disposes it after firing once.
                        mTimer = Observable.timer(500,TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                presenter.postInviteNum(et_add_num.text.trim().toString())
                                mTimer?.dispose()
                            }

                    }
                )
            }
        }
        iv_back.clickView {
            finish()
        }
    }

    private var mTimer: Disposable? = null
    override fun onDestroy() {
        super.onDestroy()
        // Cancels an invite post still inside its 500 ms delay, so the presenter is not called for
        // a destroyed screen.
        mTimer?.dispose()
    }

    override fun getRootView(): View = root_view
    override fun parseIntentData(intent: Intent?, isFromNewIntent: Boolean) {
        intent?.run {
            // The cast throws if the intent lacks the extra, so build it with createIntent. A null
            // intent leaves type unassigned.
            this@FeedBackActivity.type = getSerializableExtra(KEY_INSTANCE_TYPE) as InstanceType
        }
    }


    // Keeps the typed text and re-enables the button so the user can retry.
    override fun feedBackFailed() {
        toastshort(R.string.activity_feed_back_sub_failed)
        btn_feed_back.isEnabled = true
        btn_feed_back.text = getString(R.string.activity_feed_back_sub)
    }

    // The input is cleared only on success.
    override fun feedBackSuccess() {
        toastshort(R.string.activity_feed_back_sub_success)
        et_feedback.text.clear()
        btn_feed_back.isEnabled = true
        btn_feed_back.text = getString(R.string.activity_feed_back_sub)
    }

    // Unlike the feedback failure path, this shows no toast. The label is reset to the feedback
    // submit string.
    override fun postInviteNumFailed() {
        btn_add_invite_num.isEnabled = true
        btn_add_invite_num.text = getString(R.string.activity_feed_back_sub)

    }

    override fun postInviteNumSuccess() {
        toastshort(R.string.activity_feed_back_sub_success)
        btn_add_invite_num.isEnabled = true
        btn_add_invite_num.text = getString(R.string.activity_feed_back_sub)
        // Reports acceptance to a caller waiting for a result. The screen itself stays open.
        setResult(Activity.RESULT_OK)
    }

}
