package com.melvenix.app.backpack

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.melvenix.app.R
import com.melvenix.app.ui.home_page.order.OrderDetailsActivity
import com.melvenix.launcher.DeviceHost
import com.melvenix.server.standin.Address
import com.melvenix.server.standin.Order
import com.melvenix.server.standin.Prize
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The order list the Me screen opens, page by page. */
@RunWith(RobolectricTestRunner::class)
class OrderListTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    @Test
    fun ordersLoadPageByPage() {
        val store = DeviceHost.server.store
        val user = DeviceHost.signedIn("orders")
        synchronized(store) {
            val address = Address(store.id(), "Ann", "13812345678", "North ", "1 Road")
            for (i in 1..12) {
                val prize = Prize(store.id(), user, store.machines.getValue("1001"), store.now())
                user.orders.add(0, Order("sid$i", address, listOf(prize, prize), store.now()).apply { state = i % 3 })
            }
        }
        val screen = DeviceHost.start(OrderDetailsActivity.createIntent(DeviceHost.app))
        val list = screen.findViewById<RecyclerView>(R.id.recycle_view_order)
        DeviceHost.idleUntil { list.adapter != null }
        assertEquals(11, list.adapter!!.itemCount) // 10 orders and the loading row
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Order number: sid12", first.findViewById<TextView>(R.id.tv_card_num).text.toString())
        assertEquals("Address: North 1 Road", first.findViewById<TextView>(R.id.tv_get_address).text.toString())
        assertEquals(DeviceHost.app.getString(R.string.activity_order_details_dealing), first.findViewById<TextView>(R.id.tv_doll_state).text.toString())

        list.scrollToPosition(10)
        DeviceHost.idleUntil { list.adapter!!.itemCount == 12 }
        DeviceHost.idle()
        assertEquals(12, list.adapter!!.itemCount)
        list.scrollToPosition(11)
        DeviceHost.idle()
        val last = list.findViewHolderForAdapterPosition(11)!!.itemView
        assertEquals("Order number: sid1", last.findViewById<TextView>(R.id.tv_card_num).text.toString())
        assertEquals(DeviceHost.app.getString(R.string.activity_order_details_sended), last.findViewById<TextView>(R.id.tv_doll_state).text.toString())
    }
}
