/*
 * Feeds a RecyclerView one banner header followed by one card per machine from MainListDetails.
 * Position 0 is always the header, and every later position p maps to machines[p-1], so the item
 * count is the machine count plus one. When the list uses a GridLayoutManager, the header spans
 * the full row and each card takes one span. Binding the header hands the banners to a
 * MainHeaderViewPagerAdapter and sets up the looping, auto-scrolling pager and its indicator.
 * Binding a card loads its cover with Picasso, fills its status icon and texts, and opens
 * RoomActivity for that machine on a throttled tap.
 */
package com.melvenix.app.ui.main

import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.tmall.ultraviewpager.UltraViewPager
import com.tmall.ultraviewpager.transformer.UltraDepthScaleTransformer
import com.melvenix.app.R
import com.melvenix.app.data.bean.main.BannerBean
import com.melvenix.app.data.bean.main.PushCoinManchine
import com.melvenix.app.ui.room.RoomActivity
import com.melvenix.app.utils.Consts
import com.melvenix.app.utils.ImageUtils

import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class MainAdapter(val context: Context, val infos: MainListDetails) : RecyclerView.Adapter<MainAdapter.ManinHolder>() {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder.
     */
    private val TYPE_HEAD = 1
    private val TYPE_NOMAL_ITEM = 2
    /**
     * The play_state value that shows the idle icon; any other value shows the busy icon.
     */
    private val CAN_PLAY = "1"

    override fun getItemCount(): Int {
        // The extra one is the header, so an empty machine list still shows the header alone.
        return infos.machines.size + 1
    }

    /**
     * Wraps the header layout in a MainHeaderHolder and any other type's layout in a
     * MainNormalHolder; onBindViewHolder later casts back to these exact classes.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ManinHolder {
        val holder: ManinHolder
        if (viewType == TYPE_HEAD) {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_main_header, parent, false)
            holder = MainHeaderHolder(view)
        } else {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_main_nomal, parent, false)
            holder = MainNormalHolder(view)
        }
        return holder
    }

    /**
     * Only a GridLayoutManager gets a span lookup; any other layout manager keeps its own sizing
     * for the header and cards.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        super.onAttachedToRecyclerView(recyclerView)
        if (recyclerView != null) {
            if (recyclerView.layoutManager is GridLayoutManager) {
                val manager = recyclerView.layoutManager as GridLayoutManager
                manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Example: with spanCount 2, position 0 returns 2 and fills its row, while
                    // positions 1 and 2 return 1 each and share the next row.
                    override fun getSpanSize(position: Int): Int {
                        return if (position == 0) {
                            manager.spanCount
                        } else {
                            1
                        }
                    }
                }
            }
        }
    }

    /**
     * This split must match the position-1 offset used when binding cards, or cards would read the
     * wrong machine.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEAD
        } else {
            TYPE_NOMAL_ITEM
        }
    }

    override fun onBindViewHolder(holder: ManinHolder?, position: Int) {
        // The type is derived from position again, and it decides which holder class the cast
        // below expects.
        val itemViewType = getItemViewType(position)
        if (itemViewType == TYPE_HEAD) {
            val headerHolder = holder as MainHeaderHolder
            // A new pager adapter is built from infos.banner every time the header is bound.
            headerHolder.view_pager.setAdapter(MainHeaderViewPagerAdapter(infos.banner,context))
            headerHolder.view_pager.setInfiniteLoop(true)
            headerHolder.view_pager.setMultiScreen(0.8f)
            headerHolder.view_pager.setRatio(2.5f)
            headerHolder.view_pager.setAutoMeasureHeight(true)
            headerHolder.view_pager.setPageTransformer(true, UltraDepthScaleTransformer())
            headerHolder.view_pager.setAutoScroll(Consts.TIME_MAIN_VIEW_PAGER_AUTO_SCROLL)
            // The indicator only exists after initIndicator, and build() at the end applies the
            // settings made in between, so this order must hold.
            headerHolder.view_pager.initIndicator()
            headerHolder.view_pager.indicator.setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                    .setFocusColor(context.resources.getColor(R.color.md_white))
                    .setNormalColor(context.resources.getColor(R.color.activity_main_indicator_normal))
                    .setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.resources.displayMetrics).toInt())
            headerHolder.view_pager.indicator.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
            headerHolder.view_pager.indicator
                    .setMargin(0, 0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics).toInt())
            headerHolder.view_pager.indicator.build()
        } else if (itemViewType == TYPE_NOMAL_ITEM) {
            // Cards are offset by one: position 1 reads machines[0] and position 2 reads
            // machines[1].
            val machineHolder = holder as MainNormalHolder
            // A null or empty photo skips loading; the cover is cleared and a load still meant
            // for a recycled cell is cancelled.
            if (!TextUtils.isEmpty(infos.machines[position-1].photo))
                // Covers are decoded at 160dp square in RGB_565 and are neither read from nor
                // stored in Picasso's memory cache.
                Picasso.with(context)
                        .load(infos.machines[position-1].photo)
                        .resize(ImageUtils.dp2px(context, 160),ImageUtils.dp2px(context,160))
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(machineHolder.cover)
            else {
                Picasso.with(context).cancelRequest(machineHolder.cover)
                machineHolder.cover.setImageDrawable(null)
            }
            machineHolder.status.setImageResource(if (infos.machines[position-1].play_state == CAN_PLAY) R.drawable.ic_kongxian else R.drawable.ic_busy)
            machineHolder.doll_name.text = infos.machines[position-1].title
            machineHolder.price.text = context.getString(R.string.activity_main_coins, infos.machines[position-1].online_num)
            // throttleFirst lets through only the first tap in each Consts.TIME_VIEW_THROTTLE
            // millisecond window, so a quick double tap opens RoomActivity once.
            RxView.clicks(machineHolder.frame).throttleFirst(Consts.TIME_VIEW_THROTTLE,TimeUnit.MILLISECONDS).subscribe(object : Consumer<Any>{
                override fun accept(it: Any) {
                    context.startActivity(RoomActivity.createIntent(context,infos.machines[position-1]))
                }
            })
        }
    }

    /**
     * Common base type, so onCreateViewHolder can return either holder from one method.
     */
    abstract inner class ManinHolder(val view: View) : RecyclerView.ViewHolder(view)

    inner class MainHeaderHolder(val vv: View) : ManinHolder(vv) {
        /**
         * Looks up the pager in the header layout once, when the holder is created.
         */
        var view_pager: UltraViewPager = vv.findViewById(R.id.pager)
    }

    /**
     * Each view is looked up once per holder and reused on every rebind of that card.
     */
    inner class MainNormalHolder(val v: View) : ManinHolder(v) {
        var cover: ImageView = v.findViewById(R.id.iv_cover)
        var status: ImageView = v.findViewById(R.id.iv_status)
        var price: TextView = v.findViewById(R.id.tv_price)
        var doll_name: TextView = v.findViewById(R.id.tv_doll_name)
        var frame: CardView = v.findViewById(R.id.card_frame)
    }

    /**
     * banner feeds the header pager, and machines feeds the cards in list order.
     */
    data class MainListDetails(val banner: List<BannerBean>, val machines: List<PushCoinManchine>)

}
