/*
 * Binds pages of orders to a RecyclerView and adds one loading row at the end while canShowFooter
 * is true. getItemCount, getItemViewType and onCreateViewHolder all read that flag, so the
 * footer's position moves with the list size. The activity sets the flag, and removeFooter clears
 * it. Each order row holds its own nested list of the order's toys, filled by DollAdapter and
 * spaced by DollItemDecoration.
 */
package com.melvenix.app.ui.home_page.order

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.melvenix.app.R
import com.melvenix.app.data.bean.order.OrderInfo
import com.melvenix.app.utils.ImageUtils

/**
 * 订单列表适配器
 */
class OrderDetailsAdapter(private val orders: MutableList<OrderInfo.OrderDetails>,
                          private val context: Context) : RecyclerView.Adapter<OrderDetailsAdapter.OrderDetailsHolder>() {

    private val TYPE_FOOTER = 1
    private val TYPE_NORMAL = 2

    /**
     * When true, one extra position past the last order is the loading footer; setting it directly
     * does not notify the RecyclerView, and only removeFooter does.
     */
    var canShowFooter: Boolean = false

    override fun getItemCount(): Int {
        return if (canShowFooter) {
            orders.size + 1
        } else {
            orders.size
        }
    }

    override fun onBindViewHolder(holder: OrderDetailsHolder?, position: Int) {
        // Footer holders have null view fields, so only TYPE_NORMAL rows are bound. An order whose
        // toy list is null or empty shows no dolls; its other fields are bound all the same.
        if (getItemViewType(position) == TYPE_NORMAL && holder != null) {
            // Each bind sets a new layout manager and DollAdapter on the nested list, since
            // holders are reused across orders; clearing the adapter in the else branch keeps a
            // reused holder from showing another order's toys.
            if (orders[position].toy != null && orders[position].toy!!.size > 0) {
                holder.dolls!!.layoutManager = LinearLayoutManager(context)
                holder.dolls!!.addItemDecoration(DollItemDecoration())
                holder.dolls!!.adapter = DollAdapter(orders[position].toy!!)
            } else {
                holder.dolls!!.adapter = null
            }
            // Order number, time, recipient and address go into formatted string resources; region
            // and address are joined with no separator.
            holder.dingdan_num!!.text = context.getString(R.string.activity_order_details_order_num, orders[position].sid)
            holder.create_time!!.text = context.getString(R.string.activity_order_details_create_time, orders[position].create_at)
            holder.received_people!!.text = context.getString(R.string.activity_add_address_name, orders[position].name)
            holder.received_phone!!.text = context.getString(R.string.activity_add_address_phone, orders[position].phone)
            holder.received_address!!.text = context.getString(R.string.activity_add_address_address, orders[position].region + orders[position].address)
            // A null or empty ems_num shows the tips_now_not_message text where the tracking
            // number would go.
            holder.kuaidi_num!!.text = if (TextUtils.isEmpty(orders[position].ems_num)) {
                context.getString(R.string.activity_order_details_card_num, context.getString(R.string.tips_now_not_message))
            } else {
                context.getString(R.string.activity_order_details_card_num, orders[position].ems_num)
            }

            val state = orders[position].state
            // state is matched against the stat of three OrderState values, each with its own
            // label and text color.
            if (state != null && state == OrderState.NOT_PROCESSED.stat) {
                holder.state!!.text = context.getString(R.string.activity_order_details_dealing)
                holder.state!!.setTextColor(context.resources.getColor(R.color.md_deep_orange_A400))
            } else if (state != null && state == OrderState.RECEIVED.stat) {
                holder.state!!.text = context.getString(R.string.activity_order_details_geted)
                holder.state!!.setTextColor(context.resources.getColor(R.color.md_grey_906))
            } else if (state != null && state == OrderState.SHIPPED.stat) {
                holder.state!!.text = context.getString(R.string.activity_order_details_sended)
                holder.state!!.setTextColor(context.resources.getColor(R.color.md_orange_A701))
            }
        }
    }

    fun removeFooter() {
        // Acts only while the footer is on, so a second call does nothing; the whole list is
        // refreshed because the footer's position depends on the count.
        if (canShowFooter) {
            canShowFooter = !canShowFooter
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): OrderDetailsHolder {
        // Any view type other than TYPE_NORMAL inflates the loading layout, and the holder is told
        // which kind it is so it skips the order-row lookups.
        val view = LayoutInflater.from(parent?.context).inflate(if (viewType == TYPE_NORMAL)
            R.layout.item_order_details else R.layout.item_bottom_loading, parent, false)
        return OrderDetailsHolder(view, viewType == TYPE_FOOTER)
    }

    override fun getItemViewType(position: Int): Int {
        // With 5 orders and the footer on, itemCount is 6, so position 5 is TYPE_FOOTER and 0 to 4
        // are TYPE_NORMAL; with the footer off, every position is an order.
        return if (canShowFooter && position == itemCount - 1)
            TYPE_FOOTER
        else
            TYPE_NORMAL
    }

    inner class OrderDetailsHolder(val view: View, isFooter: Boolean) : RecyclerView.ViewHolder(view) {
        var dolls: RecyclerView? = null
        var dingdan_num: TextView? = null
        var create_time: TextView? = null
        var received_people: TextView? = null
        var received_phone: TextView? = null
        var received_address: TextView? = null
        var kuaidi_num: TextView? = null
        var state: TextView? = null

        init {
            if (!isFooter) {
                dolls = view.findViewById(R.id.recycle_view_dolls)
                dingdan_num = view.findViewById(R.id.tv_card_num)
                create_time = view.findViewById(R.id.tv_create_time)
                received_people = view.findViewById(R.id.tv_peope)
                received_phone = view.findViewById(R.id.tv_phone)
                received_address = view.findViewById(R.id.tv_get_address)
                kuaidi_num = view.findViewById(R.id.tv_kuaidi_num)
                state = view.findViewById(R.id.tv_doll_state)
            }
        }
    }

    /**
     * Lists one order's toys in the backpack-record row layout, using the outer adapter's context
     * for inflating, strings and images.
     */
    inner class DollAdapter(val dolls: List<OrderInfo.ToyDetails>) : RecyclerView.Adapter<DollAdapter.DollHolder>() {
        override fun getItemCount(): Int {
            return dolls.size
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DollHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_backpack_records, parent, false)
            return DollHolder(view)
        }

        override fun onBindViewHolder(holder: DollHolder?, position: Int) {
            if (holder != null) {
                // The selection marker of the reused row layout is always hidden here.
                holder.selected.visibility = View.GONE
                holder.dollName.text = dolls[position].title
                holder.dollNum.text = context.getString(R.string.activity_room_people_once_coins, dolls[position].count.toString())
                // Covers are fetched at 49dp square in RGB_565, which uses two bytes per pixel; an
                // empty cover skips the load.
                if (!TextUtils.isEmpty(dolls[position].cover)) {
                    Picasso.with(context)
                            .load(dolls[position].cover)
                            .resize(ImageUtils.dp2px(context, 49), ImageUtils.dp2px(context, 49))
                            .config(Bitmap.Config.RGB_565)
                            .into(holder.dollIcon)
                }
                holder.frame.setBackgroundColor(context.resources.getColor(R.color.md_grey_904))
            }
        }

        inner class DollHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var dollIcon: ImageView = view.findViewById(R.id.iv_doll_icon)
            var frame: RelativeLayout = view.findViewById(R.id.rl_frame)
            var dollName: TextView = view.findViewById(R.id.tv_doll_name)
            var dollNum: TextView = view.findViewById(R.id.tv_time)
            var selected: View = view.findViewById(R.id.view_selected)
        }
    }

    /**
     * RecyclerView item 分隔器
     */
    inner class DollItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Set after the first getItemOffsets call on this decoration, whether or not outRect was
         * null.
         */
        private var isdrawFinish = false

        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            if (!isdrawFinish && outRect != null) {
                // A 2px bottom gap, no other inset, written by the first call on this instance only.
                outRect.set(0, 0, 0, 2)
            }
            isdrawFinish = true
        }
    }
}
