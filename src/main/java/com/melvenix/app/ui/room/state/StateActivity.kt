/*
 * Screen for filing a complaint against one history item, which arrives as a Parcelable extra.
 * parseIntentData fills history, and init reads it, so history must be set first or the lateinit
 * access throws. init asks StatePresenter for the reason list, and showStateList binds it and arms
 * the submit view. selectedItem is shared by the adapter and submit: a tapped row becomes the
 * choice, and reason id "99" opens EditStateDialog to get free text instead. Posting goes through
 * complainPost to the presenter. The result comes back as showComplainPostSuccess, which sets
 * RESULT_OK and finishes after a delay, or showComplainPostFailed, which re-enables submit for a
 * retry.
 */
package com.melvenix.app.ui.room.state

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.melvenix.app.R
import com.melvenix.app.data.bean.history.HistoryInfo
import com.melvenix.app.data.bean.room.ComplainItem
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.utils.Consts
import com.melvenix.app.utils.ImageUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class StateActivity : BaseActivity(), StateUiInterface {
    override fun showComplainPostFailed() {
        // Submit is disabled while a post is in flight (the dialog path disables it explicitly),
        // so this lets the user try again.
        findViewById<TextView>(R.id.tv_sub).isEnabled = true
    }

    override fun showComplainPostSuccess() {
        setResult(RESULT_OK)
        toastshort(R.string.tips_submit_success)
        // The delay is Consts.TIME_CHANGE_SUCCESS_FINISH seconds. The disposable is stored so
        // onDestroy can cancel the pending finish.
        timer = Observable.timer(Consts.TIME_CHANGE_SUCCESS_FINISH, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            finish()
        }
    }

    fun complainPost(complainId: String, complainValue: String) {
        // If game_id is null, nothing is posted and neither result callback runs, so the submit
        // view keeps whatever state the caller left it in.
        history.game_id?.let {
            presenter.complainPost(complainId, complainValue, it)
        }
    }

    override fun getRootView(): View {
        return findViewById<LinearLayout>(R.id.root_view)
    }


    companion object {
        /**
         * createIntent writes and parseIntentData reads the HistoryItem under this key.
         */
        private var EXTRA_PLAY_ID = "playId"
        fun createIntent(context: Context, history: HistoryInfo.HistoryItem): Intent {
            val intent = Intent(context, StateActivity::class.java)
            intent.putExtra(EXTRA_PLAY_ID, history)
            return intent
        }
    }

    private lateinit var presenter: StatePresenter
    private var timer: Disposable? = null
    /**
     * Must be assigned by parseIntentData before init or any click handler reads it.
     */
    lateinit private var history: HistoryInfo.HistoryItem
    override fun getLayoutId(): Int = R.layout.activity_state

    override fun init() {
        setStatusBarColor(this@StateActivity)
        lightStatusBar(this@StateActivity)
        findViewById<ImageView>(R.id.iv_back).clickView {
            finish()
        }
        presenter = StatePresenter(this)
        presenter.getStateList()
        // The cover is decoded to an 89 dp square in RGB_565, which uses 2 bytes per pixel and has
        // no alpha. An empty or null cover leaves the layout's image as is.
        if (!TextUtils.isEmpty(history.cover))
            findViewById<ImageView>(R.id.iv_icon).apply {
                Picasso.with(this@StateActivity).load(history.cover).resize(ImageUtils.dp2px(this@StateActivity, 89), ImageUtils.dp2px(this@StateActivity, 89)).config(Bitmap.Config.RGB_565).into(this)
            }

        findViewById<TextView>(R.id.tv_video).apply {
            // One null-or-empty check on video_url drives both this label and the play icon's
            // visibility.
            text = getString(if (TextUtils.isEmpty(history.video_url)) R.string.activity_state_video_no_exist else R.string.activity_state_video_exist)
        }
        //video
        findViewById<ImageView>(R.id.iv_play).apply {
            visibility = if (TextUtils.isEmpty(history.video_url)) View.GONE else View.VISIBLE
        }

        findViewById<ImageView>(R.id.iv_play).clickView {
        }
    }

    override fun showStateList(infos: MutableList<ComplainItem>) {
        Log.d(TAG, "the data is : " + infos + " !")
        // For an empty list nothing is bound, and submit is neither enabled nor given a click
        // handler here.
        if (infos.size > 0) {
            findViewById<RecyclerView>(R.id.recycle_view).apply {
                layoutManager = LinearLayoutManager(this@StateActivity)
                adapter = StateAdapter(infos)
            }
            findViewById<TextView>(R.id.tv_sub).apply {
                isEnabled = true
                clickViewAndSetNotEnable {
                    // This reads selectedItem at click time. It defaults to 0, so the first reason
                    // is sent if the user never taps a row. Each !! throws if the server item
                    // lacks complain_id or content.
                    complainPost(infos[selectedItem].complain_id!!, infos[selectedItem].content!!)
                }
            }
        }

    }

    /**
     * Index into the current reason list. The adapter writes it, and the submit handler reads it.
     */
    var selectedItem: Int = 0

    inner class StateAdapter(val infos: List<ComplainItem>) : RecyclerView.Adapter<StateAdapter.StateHolder>() {
        override fun onBindViewHolder(holder: StateHolder?, position: Int) {
            holder?.apply {
                tv.text = infos[position].content
                // The selected state marks the chosen row.
                tv.isSelected = selectedItem == position
                tv.clickView {
                    selectedItem = position
                    // Rebinding every row clears the highlight on the previously selected one.
                    notifyDataSetChanged()
                    // A null complain_id compares unequal here. For id "99", the dialog's trimmed
                    // text replaces content as complainValue, and submit is disabled before
                    // posting.
                    if (infos[position].complain_id.equals("99"))
                        EditStateDialog(this@StateActivity, { msg ->
                            findViewById<TextView>(R.id.tv_sub).apply {
                                isEnabled = false
                            }
                            complainPost(infos[position].complain_id!!, msg)

                        }).show()
                }
            }
        }

        override fun getItemCount(): Int = infos.size

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): StateHolder {
            val inflate = layoutInflater.inflate(R.layout.item_state_tv, parent, false)
            return StateHolder(inflate)
        }


        inner class StateHolder(val view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The view is looked up once per holder and reused on every bind.
             */
            var tv: TextView = view.findViewById(R.id.tv_details)
        }
    }


    override fun parseIntentData(intent: Intent?, isFromNewIntent: Boolean) {
        if (intent != null) {
            // When intent is null, history stays uninitialized and the next read of it throws.
            history = intent.getParcelableExtra(EXTRA_PLAY_ID)
            Log.d(TAG, history.toString())
        }
    }

    val TAG = this::class.java.simpleName

    override fun onDestroy() {
        // Cancels a pending delayed finish so it cannot fire on a destroyed activity.
        super.onDestroy()
        timer?.dispose()
    }
}
