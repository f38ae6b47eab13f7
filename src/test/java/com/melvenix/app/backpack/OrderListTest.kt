package com.melvenix.app.backpack

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.melvenix.app.R
import com.melvenix.app.data.bean.order.OrderInfo
import com.melvenix.app.ui.home_page.order.OrderDetailsActivity
import com.melvenix.launcher.DeviceHost
import com.melvenix.server.standin.Address
import com.melvenix.server.standin.Order
import com.melvenix.server.standin.Prize
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The order list the Me screen opens, page by page. */
@RunWith(RobolectricTestRunner::class)
class OrderListTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    /**
     * Reads the order number text that the row's view shows.
     */
    private fun number(row: RecyclerView.ViewHolder) = row.itemView.findViewById<TextView>(R.id.tv_card_num).text.toString()

    @Test
    fun ordersLoadPageByPage() {
        val store = DeviceHost.server.store
        val user = DeviceHost.signedIn("orders")
        synchronized(store) {
            val address = Address(store.id(), "Ann", "13812345678", "North ", "1 Road")
            // Each order goes in at index 0, so the list runs from sid25 down to sid1. Its state
            // is i % 3: sid24 gets 0, shown as dealing, and sid1 gets 1, shown as sent.
            for (i in 1..25) {
                val prize = Prize(store.id(), user, store.machines.getValue("1001"), store.now())
                // Order sid24 holds no toys.
                user.orders.add(0, Order("sid$i", address, if (i == 24) emptyList() else listOf(prize, prize), store.now()).apply { state = i % 3 })
            }
        }
        val screen = DeviceHost.start(OrderDetailsActivity.createIntent(DeviceHost.app))
        val list = screen.findViewById<RecyclerView>(R.id.recycle_view_order)
        // The adapter is only there once the screen has set it, so every read of it below waits
        // for this.
        DeviceHost.idleUntil { list.adapter != null }
        assertEquals(11, list.adapter!!.itemCount) // 10 orders and the loading row
        val first = list.findViewHolderForAdapterPosition(0)!!
        assertEquals("Order number: sid25", number(first))
        assertEquals("Address: North 1 Road", first.itemView.findViewById<TextView>(R.id.tv_get_address).text.toString())
        // A row reused for the order without toys shows that order and no toys.
        val adapter = list.adapter!!
        // Position 0 is sid25 with two toys and position 1 is sid24 with none. Binding both into
        // one holder, in that order, shows whether the toy list of the first binding is left on
        // the holder.
        val reused = adapter.createViewHolder(list, adapter.getItemViewType(0))
        adapter.bindViewHolder(reused, 0)
        adapter.bindViewHolder(reused, 1)
        assertEquals("Order number: sid24", number(reused))
        assertEquals(DeviceHost.app.getString(R.string.activity_order_details_dealing), reused.itemView.findViewById<TextView>(R.id.tv_doll_state).text.toString())
        assertNull(reused.itemView.findViewById<RecyclerView>(R.id.recycle_view_dolls).adapter)

        // More scroll events while page 2 is on its way ask for no other page.
        DeviceHost.scrollTo(list, 10, 2)
        // Page 2 brings 10 more orders, so 20 orders and the loading row make 21. The extra idle
        // gives a wrongly sent third request time to land before the count is checked again.
        DeviceHost.idleUntil { list.adapter!!.itemCount == 21 }
        DeviceHost.idle()
        assertEquals(21, list.adapter!!.itemCount)
        // Reaching the loading row asks for page 3, which holds the last 5 orders. With no more to
        // load, the count stays at 25 with no loading row.
        list.scrollToPosition(20)
        DeviceHost.idleUntil { list.adapter!!.itemCount == 25 }
        list.scrollToPosition(24)
        DeviceHost.idle()
        val last = list.findViewHolderForAdapterPosition(24)!!
        assertEquals("Order number: sid1", number(last))
        assertEquals(DeviceHost.app.getString(R.string.activity_order_details_sended), last.itemView.findViewById<TextView>(R.id.tv_doll_state).text.toString())
        // A page that comes back without a list adds nothing.
        (screen as OrderDetailsActivity).showMoreList(OrderInfo.Order(null, 3, 10, 3, null))
        // The page holds a null list, so the row count must stay at 25.
        assertEquals(25, list.adapter!!.itemCount)
    }
}
