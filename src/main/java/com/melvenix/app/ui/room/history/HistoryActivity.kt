/*
 * Shows one user's play history: avatar, nickname, win count and a paged list of results, with a
 * loading footer row while more pages exist. HistoryPresenter fetches the pages. Page 1 builds the
 * list and adapter in showPlayListInfo, and each later page is requested when the footer scrolls
 * fully into view, then appended in showPlayListMoreInfo. The activity and its inner adapter share
 * one item list, and an OK result from the details screen marks the tapped item's state.
 */
package com.melvenix.app.ui.room.history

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
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.melvenix.app.R
import com.melvenix.app.data.bean.history.HistoryInfo
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.ui.room.catch_details.CatchDetailsActivity
import com.melvenix.app.ui.room.catch_details.RepresentationStatus
import com.melvenix.app.utils.ImageUtils

import kotlinx.android.synthetic.main.activity_history.*

class HistoryActivity:BaseActivity(),HistoryUiInterface{

    companion object {
        private var KEY_USER_ID:String = "userId"
        /**
         * Builds the intent that starts this screen; parseIntentData reads the userId extra back
         * under the same key.
         */
        fun createIntent(context: Context,userId:String):Intent{
            return Intent(context,HistoryActivity::class.java).apply {
                putExtra(KEY_USER_ID,userId)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_history
    }

    private lateinit var presenter:HistoryPresenter
    private lateinit var adapter:HistoryAdapter
    // Set from the intent in parseIntentData; being lateinit, it must be set before init requests
    // page 1, or that access throws.
    private lateinit var userId:String
    val TAG: String = javaClass.simpleName
    // Page number of the last request; it starts at 1, which the presenter routes to
    // showPlayListInfo, and each load-more adds 1.
    private var currentPage:Int = 1
    // True from a next-page request until that page arrives, so further scroll events ask for no
    // other page meanwhile.
    private var isLoadingMore = false
    // Picasso tag used only for row cover loads, so scrolling can pause and resume just those
    // requests.
    private val flag = Any()

    override fun init() {
        setStatusBarColor()
        lightStatusBar()

        presenter = HistoryPresenter(this)
        presenter.getHistoryList(userId,currentPage)

        clickView(iv_back){
            finish()
        }
    }

    override fun parseIntentData(intent: Intent?, isFromNewIntent: Boolean) {
        if (intent!=null) {
            userId = intent.getStringExtra(KEY_USER_ID)
            Log.d(TAG,"the userId is : "+userId)
        }
    }

    override fun getRootView(): View = root_view

    override fun showPlayListInfo(info: HistoryInfo.HistoryDetails) {
        if (!TextUtils.isEmpty(info.avatar)) {
            Picasso.with(this)
                    .load(info.avatar)
                    .resize(ImageUtils.dp2px(this,55),ImageUtils.dp2px(this,55))
                    .config(Bitmap.Config.RGB_565)
                    .into(iv_icon)
        }
        tv_nickname.setText(info.nickname)
        tv_count.setText(getString(R.string.activity_history_count,info.wincount))

        // A null or empty list shows the no-data view instead, and no adapter or scroll listener
        // is set up.
        if (info.list!=null && info.list.size>0) {
            // history_list and the adapter hold the same list object, so items later appended to
            // history_list show up in the adapter.
            history_list = info.list
            content_no_data.visibility = View.GONE
            val manager = LinearLayoutManager(this)
            recycle_view.layoutManager = manager
            adapter = HistoryAdapter(info.list)
            // show the loading footer while more pages remain
            adapter.canShowFooter = info.page < info.page_cnt
            recycle_view.setAdapter(adapter)

            recycle_view.addOnScrollListener(object :RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    // With the footer on, the footer is the row at itemCount - 1; e.g. 10 items
                    // plus the footer give itemCount 11, so position 10 being fully visible loads
                    // page currentPage + 1.
                    if (manager.findLastCompletelyVisibleItemPosition() == adapter.itemCount -1
                            && adapter.canShowFooter && !isLoadingMore) {
                        isLoadingMore = true
                        currentPage += 1
                        presenter.getHistoryList(userId,currentPage)
                    }
                }

                // Picasso holds requests tagged with flag while the list moves and resumes them
                // once scrolling is idle.
                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Picasso.with(this@HistoryActivity).resumeTag(flag)
                    }else{
                        Picasso.with(this@HistoryActivity).pauseTag(flag)
                    }
                }
            })
        }else{
            content_no_data.visibility = View.VISIBLE
        }
    }

    override fun showPlayListMoreInfo(info: HistoryInfo.HistoryDetails) {
        // Clears the guard set in onScrolled, and the footer is dropped before the new rows are
        // appended.
        isLoadingMore = false
        adapter.removeFooter()
        history_list?.addAll(info.list!!)
        adapter.notifyDataSetChanged()
        // Recomputed from the new page: e.g. page 3 of 3 leaves it false, so onScrolled stops
        // requesting pages.
        adapter.canShowFooter = info.page < info.page_cnt
    }


    private val REQUEST_CODE_CATCH_DETAILS = 6


    // Position of the row last tapped; -1 means none yet, and onActivityResult then changes
    // nothing.
    private var currentDetailsPostion = -1
    private var history_list:MutableList<HistoryInfo.HistoryItem>? = null
    // Binds history rows plus an optional trailing loading row; canShowFooter decides whether that
    // extra row exists.
    inner class HistoryAdapter(val infos:List<HistoryInfo.HistoryItem>):RecyclerView.Adapter<HistoryAdapter.HistoryHolder>(){

        var canShowFooter = false
        private val TYPE_FOOTER = 1
        private val TYPE_NORMAL = 2

        override fun getItemCount(): Int = if (canShowFooter) infos.size + 1 else infos.size

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): HistoryHolder {
            return HistoryHolder(layoutInflater.inflate(
                    if (viewType == TYPE_NORMAL) R.layout.item_history_message else R.layout.item_bottom_loading,
                    parent,false),viewType == TYPE_FOOTER)
        }

        fun removeFooter(){
            if (canShowFooter) {
                canShowFooter = !canShowFooter
                notifyDataSetChanged()
            }
        }

        inner class HistoryHolder(val view: View,isFooter:Boolean):RecyclerView.ViewHolder(view) {
            var icon:ImageView? = null
            var name:TextView? = null
            var time:TextView? = null
            var get:TextView? = null
            var frame:RelativeLayout? = null
            /**
             * Footer holders keep every view field null, which is why binding touches them only
             * for normal rows.
             */
            init {
                if (!isFooter){
                    icon = view.findViewById(R.id.iv_icon)
                    name = view.findViewById(R.id.tv_name)
                    time = view.findViewById(R.id.tv_time)
                    get = view.findViewById(R.id.tv_get)
                    frame = view.findViewById(R.id.rl_frame)
                }
            }
        }

        override fun getItemViewType(position: Int): Int = if (canShowFooter && position == itemCount -1) TYPE_FOOTER else TYPE_NORMAL

        override fun onBindViewHolder(holder: HistoryHolder?, position: Int) {
            if (getItemViewType(position) == TYPE_NORMAL && holder!= null) {
                if (!TextUtils.isEmpty(infos.get(position).cover)) {
                    Picasso.with(this@HistoryActivity)
                            .load(infos.get(position).cover)
                            .resize(ImageUtils.dp2px(this@HistoryActivity, 49), ImageUtils.dp2px(this@HistoryActivity, 49))
                            .config(Bitmap.Config.RGB_565)
                            .tag(flag)
                            .into(holder.icon)
                }
                holder.name!!.setText(infos.get(position).title)
                holder.time!!.setText(infos.get(position).start_time)

                // A result of "1" (ResultType.SUCCESS) gets the activity_history_get text and
                // activity_login_btn_bg color; any other value gets activity_history_not_get and
                // the normal indicator color.
                holder.get!!.setText(if (infos.get(position).result == ResultType.SUCCESS.status) getString(R.string.activity_history_get) else getString(R.string.activity_history_not_get))
                holder.get!!.setTextColor(if (infos.get(position).result == ResultType.SUCCESS.status) resources.getColor(R.color.activity_login_btn_bg) else resources.getColor(R.color.activity_main_indicator_normal))

                // The tap records the bound position so onActivityResult can find the same item
                // later.
                clickView(holder.frame!!){
                    currentDetailsPostion = position
                    enterCatchDetails(infos.get(position))
                }
            }
        }

        fun enterCatchDetails(item:HistoryInfo.HistoryItem){
            var userInfo = LocalDateManager.getInstance().userInfo!!
            // Details open only when the stored logged-in user's uid equals the userId shown here;
            // for any other user the tap does nothing.
            if (userInfo.uid == userId) {
                startActivityForResult(CatchDetailsActivity.createIntent(this@HistoryActivity,item),REQUEST_CODE_CATCH_DETAILS)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On an OK result from the details screen, the tapped item's state is set to
        // REPRESENTATIONING.
        if (requestCode == REQUEST_CODE_CATCH_DETAILS && resultCode == RESULT_OK) {
            if (currentDetailsPostion != -1) {
                //更新状态
                history_list?.get(currentDetailsPostion)!!.state = RepresentationStatus.REPRESENTATIONING.status
            }
        }
    }
}
