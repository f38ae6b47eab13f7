/*
 * Shows a paged list of backpack items and lets the user pick some and open a details screen with
 * them. init creates the presenter and asks for page 1. The presenter answers page 1 through
 * getFirstDollDetails, which builds a new adapter and scroll listener, and any other page through
 * getMoreDollDetails, which appends. doll_list and the adapter's dolls are the same list object,
 * so appending to doll_list also changes what the adapter shows. isLoadingMore and current_page
 * are shared between the scroll listener and the two callbacks. A successful return from the
 * details screen reloads from page 1.
 */
package com.melvenix.app.ui.backpackc_records

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.squareup.picasso.Picasso
import com.melvenix.app.R
import com.melvenix.app.data.bean.backpack.BackPackInfo
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.backpackc_records.gold_details.GoldOrOrderDetailsActivity
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.ui.base.SimpleItemDecoration
import com.melvenix.app.utils.Consts
import com.melvenix.app.utils.ImageUtils

import kotlinx.android.synthetic.main.activity_backpack_records.*

import java.util.concurrent.TimeUnit

class BackPackRecordsActivity : BaseActivity(),BackPackRecordsUiInterface {
    /**
     * Rebuilds the list from page 1. A null or empty list hides the list and the button and shows
     * the no-data view instead.
     */
    override fun getFirstDollDetails(info: BackPackInfo.BackPackDetails) {
        Log.d(TAG,"The first page info is:${info.list}")
        if(info.list!=null&&info.list.size>0) {
            isLoadingMore=false
            doll_list=info.list
            adapter= BackPackAdapter(doll_list!!)
            if (info.page!=null&&info.page_cnt!=null){
                // The footer stays only while pages remain: page "1" with page_cnt 3 shows it, and
                // page "3" with page_cnt 3 hides it.
                adapter.canShowFooter=(info.page.toInt()<info.page_cnt)
            }
            val manager=LinearLayoutManager(this)
            recycle_view.layoutManager=manager
            // A reload from page 1 replaces the listener of the load before.
            recycle_view.clearOnScrollListeners()
            recycle_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    // Load the next page once the loading footer is fully visible, unless one is
                    // on its way.
                    if (manager.findLastCompletelyVisibleItemPosition() == adapter.itemCount - 1&&adapter.canShowFooter&&!isLoadingMore) {
                        // The flag is set before the request goes out, so further scroll events
                        // cannot ask for the same page while it loads. The callbacks clear it when
                        // a page arrives.
                        isLoadingMore=true
                        // current_page moves ahead before the response comes, so it holds the last
                        // page requested, not the last page received.
                        current_page++
                        presenter.getDollList(current_page)
                    }
                }

                // Image loads tagged with flag are paused while the list moves and resumed once it
                // is idle.
                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Picasso.with(this@BackPackRecordsActivity).resumeTag(flag)
                    } else {
                        Picasso.with(this@BackPackRecordsActivity).pauseTag(flag)
                    }
                }
            })
            // The divider is added with the first adapter only, so a reload does not add another.
            if (recycle_view.adapter==null) recycle_view.addItemDecoration(SimpleItemDecoration(this))
            recycle_view.adapter=adapter
            content_no_data.visibility=View.GONE
            btn_call.visibility=View.VISIBLE
        }else{
            recycle_view.visibility=View.GONE
            content_no_data.visibility=View.VISIBLE
            btn_call.visibility=View.GONE
        }

    }

    /**
     * Clears the loading flag and drops the footer row, then appends the new items and redraws.
     * After that it decides from the page numbers whether the footer should come back.
     */
    override fun getMoreDollDetails(info: BackPackInfo.BackPackDetails) {
        Log.d(TAG,"The more page info is:${info.list}")
        isLoadingMore=false
        adapter.removeFooter()
        // This appends to the same list the adapter reads from, so notifyDataSetChanged below
        // shows the new rows.
        doll_list?.addAll(info.list!!)
        adapter.notifyDataSetChanged()
        if (info.page!=null&&info.page_cnt!=null){
            adapter.canShowFooter=(info.page.toInt()<info.page_cnt)
        }
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, BackPackRecordsActivity::class.java)
        }
    }

    val TAG: String = javaClass.simpleName
    /**
     * One tag object shared by every image load on this screen, so the scroll listener can pause
     * or resume all of them at once.
     */
    private val flag=Any()
    private var current_page=1
    /**
     * True from a next-page request until that page arrives.
     */
    private var isLoadingMore=false
    private var doll_list:MutableList<BackPackInfo.DollDetails>?=null
    /**
     * Rebuilt from the items marked isSelected each time the button is pressed.
     */
    private var select_list= arrayListOf<BackPackInfo.DollDetails>()
    private lateinit var presenter: BackPackRecordsPresenter
    private lateinit var adapter:BackPackAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_backpack_records
    }

    override fun init() {
        setStatusBarColor(this)
        lightStatusBar(this)
        presenter=BackPackRecordsPresenter(this)
        presenter.getDollList(current_page)
        // throttleFirst drops repeat taps that come within Consts.TIME_VIEW_THROTTLE milliseconds
        // of the first one.
        RxView.clicks(iv_back).throttleFirst(Consts.TIME_VIEW_THROTTLE,TimeUnit.MILLISECONDS)
                .subscribe({
                    finishAndRightOut()
                })
        // The first block collects the selected items and returns false with a toast when none is
        // selected. The second block opens the details screen with select_list under
        // REQUEST_CODE_CALL.
        clickBtn(btn_call,{
            select_list.clear()
            for (i in doll_list!!){
                if (i.isSelected){
                    select_list.add(i)
                }
            }
            if (select_list.size>0) true else{
                toastshort(R.string.activity_feed_back_lest_one)
                false
            }
        },{
            Log.d(TAG,"The select dolls's size is:${select_list.size}")
            startActivityForResult(GoldOrOrderDetailsActivity
                    .createIntent(GoldOrOrderDetailsActivity.TYPE_CREATE_DETAIL,this,select_list),
                    REQUEST_CODE_CALL)
        })
    }
    private  val REQUEST_CODE_CALL=1
    /**
     * Only an OK result for REQUEST_CODE_CALL counts. It requests page 1 again, which goes to
     * getFirstDollDetails and replaces the adapter, and it clears the old selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==REQUEST_CODE_CALL&&resultCode== Activity.RESULT_OK){
            current_page=1
            presenter.getDollList(current_page)
            select_list.clear()
        }
    }

    override fun getRootView(): View {
        return root_view
    }

     /**
      * Has one row per entry in dolls. While canShowFooter is true, it adds one extra loading row
      * at the end.
      */
     inner class BackPackAdapter(val dolls:List<BackPackInfo.DollDetails>):RecyclerView.Adapter<BackPackAdapter.BackPackViewHolder>(){
        private val TYPE_FOOTER = 1
        private val TYPE_NORMAL = 2
         var canShowFooter=false
        override fun onBindViewHolder(holder: BackPackViewHolder?, position: Int) {
            if(getItemViewType(position)==TYPE_NORMAL&&holder!=null){
                // doll_list is the same list as dolls, so the frame shows that item's current
                // selection.
                holder.frame!!.isSelected=doll_list!![position].isSelected
                 RxView.clicks(holder.frame!!).throttleFirst(Consts.TIME_VIEW_THROTTLE,TimeUnit.MILLISECONDS)
                         .subscribe {
                             // Tapping flips the item's isSelected based on the frame's current
                             // state, and rebinding the row makes the frame show the new state.
                             dolls[position].isSelected=!holder.frame!!.isSelected
                             notifyItemChanged(position)
                         }
                holder.time?.text = dolls[position].create_at
                holder.dollName?.text = dolls[position].title
                holder.dollIcon?.let {
                    // If cover is null or empty, no image load is started for this row.
                    if (!dolls[position].cover.isNullOrEmpty()){
                        // Images are scaled to a 49dp square and decoded as RGB_565, which uses
                        // two bytes per pixel. The flag tag lets the scroll listener pause them.
                        Picasso.with(this@BackPackRecordsActivity).load(dolls[position].cover).resize(ImageUtils.dp2px(this@BackPackRecordsActivity, 49), ImageUtils.dp2px(this@BackPackRecordsActivity, 49))
                                .tag(flag)
                                .config(Bitmap.Config.RGB_565)
                                .into(it)
                    }
                }
            }

        }

        override fun getItemViewType(position: Int): Int {
            // Only the last position is the footer, and only while canShowFooter is true. With 10
            // items and the footer on, the count is 11 and position 10 is the footer.
            return if (canShowFooter&&position==itemCount-1){
                TYPE_FOOTER
            }else{
                TYPE_NORMAL
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BackPackViewHolder {
            val view = LayoutInflater.from(parent?.context)
                    .inflate(if(viewType==TYPE_NORMAL) R.layout.item_backpack_records else R.layout.item_bottom_loading, parent, false)
            return BackPackViewHolder(view,viewType==TYPE_FOOTER)
        }

        override fun getItemCount(): Int {
            return if (canShowFooter) dolls.size+1 else dolls.size
        }

        /**
         * For a footer, every view field stays null, so onBindViewHolder reads these fields only
         * for normal rows.
         */
        inner class BackPackViewHolder(val view: View,isFooter:Boolean) : RecyclerView.ViewHolder(view) {
            var frame:RelativeLayout?=null
            var dollIcon: ImageView? =null
            var dollName: TextView?=null
            var time: TextView?=null
            init {
                if (!isFooter){
                    frame=view.findViewById(R.id.rl_frame)
                    dollIcon=view.findViewById(R.id.iv_doll_icon)
                    dollName=view.findViewById(R.id.tv_doll_name)
                    time=view.findViewById(R.id.tv_time)
                }

            }
        }

        /**
         * Turns the footer off and redraws. If the footer is already off, it does nothing.
         */
        fun removeFooter() {
            if (canShowFooter){
                canShowFooter=!canShowFooter
                notifyDataSetChanged()
            }
        }

    }
}
