/*
 * Exercises the backpack flow against the store behind DeviceHost.server. Prizes are seeded into a
 * user's backpack, the backpack screen is opened and rows are selected by tapping. Then either the
 * order form, which ships to an address and may charge postage, or the coin exchange form is
 * completed. Each test checks the screens, the store and the balance cached in LocalDateManager.
 */
package com.melvenix.app.backpack

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.melvenix.app.R
import com.melvenix.app.data.bean.main.AppConfig
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.data.sharepreferences.SharePreferenceHelper
import com.melvenix.app.ui.backpackc_records.BackPackRecordsActivity
import com.melvenix.app.ui.backpackc_records.gold_details.GoldOrOrderDetailsActivity
import com.melvenix.launcher.DeviceHost
import com.melvenix.server.standin.Address
import com.melvenix.server.standin.Prize
import com.melvenix.server.standin.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.ArrayList

/** The backpack: its pages, the selection, and the two ways out of it: coins or an order to an address. */
@RunWith(RobolectricTestRunner::class)
class BackpackTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    private val store = DeviceHost.server.store
    private val app = DeviceHost.app

    /**
     * Adds n prizes from one machine, each stamped with the store's current time; getValue throws
     * if the machine id is not in the store.
     */
    private fun give(user: User, machine: String, n: Int) = synchronized(store) {
        repeat(n) { user.backpack.add(Prize(store.id(), user, store.machines.getValue(machine), store.now())) }
    }

    private fun open(): Activity = DeviceHost.start(BackPackRecordsActivity.createIntent(app))

    /**
     * Waits until the screen has attached an adapter before returning the list.
     */
    private fun list(screen: Activity) = screen.findViewById<RecyclerView>(R.id.recycle_view).also { l -> DeviceHost.idleUntil { l.adapter != null } }

    private fun click(screen: Activity, id: Int) = screen.findViewById<View>(id).performClick()

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** Selects the first [n] rows. */
    private fun select(list: RecyclerView, n: Int) {
        // Each row must already be laid out; otherwise findViewHolderForAdapterPosition returns
        // null and !! throws.
        for (i in 0 until n) list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        DeviceHost.idle()
    }

    @Test
    fun pagesLoadAsTheListScrolls() {
        // 25 prizes make three pages: 10, 10 and 5.
        give(DeviceHost.signedIn("backpack-pages"), "1001", 25)
        val list = list(open())
        assertEquals(11, list.adapter!!.itemCount) // 10 prizes and the loading row
        // More scroll events while page 2 is on its way ask for no other page.
        DeviceHost.scrollTo(list, 10, 2)
        // Page 2 adds ten rows: 20 prizes plus the loading row is 21.
        DeviceHost.idleUntil { list.adapter!!.itemCount == 21 }
        DeviceHost.idle()
        // Checked again after idling, so a second request for page 2 would show up as extra rows.
        assertEquals(21, list.adapter!!.itemCount)
        list.scrollToPosition(20)
        // The last page brings the count to exactly 25, with no loading row after it, since
        // nothing remains.
        DeviceHost.idleUntil { list.adapter!!.itemCount == 25 }
    }

    @Test
    fun orderShipsTheSelectionToTheChosenAddress() {
        val user = DeviceHost.signedIn("backpack-order")
        give(user, "1001", 2)
        // select takes the first two rows, which must be the two 1001 prizes for the checks below
        // to hold.
        give(user, "1002", 1)
        synchronized(store) { user.addresses.add(Address(store.id(), "Ann", "13812345678", "North ", "1 Road")) }
        val backpack = open()
        select(list(backpack), 2)
        // With a selection made, btn_call opens the order form for it.
        click(backpack, R.id.btn_call)
        val order = DeviceHost.startNext()!!
        // The two prizes of one toy make one row of two.
        assertEquals(app.getString(R.string.activity_gold_or_details_btn_details, 2), text(order, R.id.btn_sure_order))
        val rows = list(order)
        assertEquals(1, rows.adapter!!.itemCount)
        assertEquals("x 2", (rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_time)).text.toString())

        click(order, R.id.add_address)
        val picker = DeviceHost.startNext()!!
        list(picker).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking a row finishes the picker at once, with no server call in between.
        assertTrue(picker.isFinishing)
        DeviceHost.returnResult(picker, order)
        // Region and street are shown joined: "North " plus "1 Road".
        assertEquals("Address: North 1 Road", text(order, R.id.tv_address))

        click(order, R.id.btn_sure_order)
        DeviceHost.idleUntil { DeviceHost.snackbar(order) == app.getString(R.string.tips_submit_success) }
        DeviceHost.idleUntil { order.isFinishing }
        // One order shipped to Ann holds both prizes, and only the 1002 prize is left in the
        // backpack.
        synchronized(store) {
            assertEquals(listOf("Ann"), user.orders.map { it.address.name })
            assertEquals(2, user.orders[0].prizes.size)
            assertEquals(listOf("1002"), user.backpack.map { it.machine.id })
        }
        DeviceHost.returnResult(order, backpack)
        // Back in the backpack, the list reloads down to the one prize left.
        DeviceHost.idleUntil { list(backpack).childCount == 1 }
        // The reloaded list keeps its one divider.
        val rest = list(backpack)
        // Item offsets from decorations add up, so a divider added again on reload would make this
        // 2 instead of 1.
        assertEquals(1, rest.layoutManager.getBottomDecorationHeight(rest.getChildAt(0)))
    }

    @Test
    fun exchangeTurnsTheSelectionIntoCoins() {
        val user = DeviceHost.signedIn("backpack-gold")
        give(user, "1001", 2)
        val backpack = open()
        val list = list(backpack)
        select(list, 2)
        // Nothing in the app opens the exchange mode; it is opened as the backpack opens the order mode, for its result.
        val selected = ArrayList((list.adapter as BackPackRecordsActivity.BackPackAdapter).dolls.filter { it.isSelected })
        // Started for a result, so returnResult can later hand the form's result to the backpack.
        backpack.startActivityForResult(GoldOrOrderDetailsActivity.createIntent(GoldOrOrderDetailsActivity.TYPE_CREATE_GOLD, backpack, selected), 1)
        val gold = DeviceHost.startNext()!!
        // The two 1001 prizes are worth 60 coins in total.
        assertEquals(app.getString(R.string.activity_gold_or_details_btn_gold, 60), text(gold, R.id.btn_sure_gold))
        // Read before the exchange, so the check does not depend on the user's starting coins.
        val before = synchronized(store) { user.coin }

        click(gold, R.id.btn_sure_gold)
        DeviceHost.idleUntil { DeviceHost.snackbar(gold) == app.getString(R.string.activity_backpack_records_coins_success) }
        DeviceHost.idleUntil { gold.isFinishing }
        synchronized(store) {
            assertEquals(before + 60, user.coin)
            assertTrue(user.backpack.isEmpty())
        }
        // The cached balance is a Double's string; for example, 160 coins reads "160.0".
        assertEquals((before + 60).toDouble().toString(), LocalDateManager.getInstance().userInfo!!.coinbalance)
        DeviceHost.returnResult(gold, backpack)
        DeviceHost.idleUntil { backpack.findViewById<View>(R.id.content_no_data).visibility == View.VISIBLE }
        // With nothing left, the order button is hidden.
        assertEquals(View.GONE, backpack.findViewById<View>(R.id.btn_call).visibility)
    }

    @Test
    fun orderNeedsASelectionAndAnAddressAndOnePrizePaysPostage() {
        val user = DeviceHost.signedIn("backpack-postage")
        give(user, "1003", 1)
        synchronized(store) { user.addresses.add(Address(store.id(), "Bob", "13912345678", " ", "2 Lane")) }
        SharePreferenceHelper.setAppConfig(AppConfig(store.postage.toString())) // as the splash screen stores it
        val backpack = open()
        val list = list(backpack)
        // With nothing selected, tapping shows a warning and opens no screen.
        click(backpack, R.id.btn_call)
        assertEquals(app.getString(R.string.activity_feed_back_lest_one), DeviceHost.snackbar(backpack))
        assertNull(DeviceHost.startNext())

        select(list, 1)
        lateinit var order: Activity
        // Taps until a screen opens; the condition also stores that screen in order.
        DeviceHost.tapUntil(backpack.findViewById(R.id.btn_call)) { DeviceHost.startNext()?.also { order = it } != null }
        click(order, R.id.btn_sure_order)
        // With no address chosen yet, a warning is shown and the button stays enabled.
        assertEquals(app.getString(R.string.tips_submit_warning), DeviceHost.snackbar(order))
        assertTrue(order.findViewById<Button>(R.id.btn_sure_order).isEnabled)

        click(order, R.id.add_address)
        val picker = DeviceHost.startNext()!!
        list(picker).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        DeviceHost.returnResult(picker, order)
        // Taps until the button is disabled, which marks the order as sent.
        DeviceHost.tapUntil(order.findViewById(R.id.btn_sure_order)) { !order.findViewById<Button>(R.id.btn_sure_order).isEnabled }
        DeviceHost.idleUntil { order.isFinishing }
        // A one-prize order is charged postage out of the user's 100 coins; with a postage of 20,
        // for example, 80 would be left.
        synchronized(store) { assertEquals(100L - store.postage, user.coin) }
        // The cached balance drops by the same amount, again as a Double's string.
        assertEquals((100.0 - store.postage).toString(), LocalDateManager.getInstance().userInfo!!.coinbalance)
    }

    @Test
    fun failedExchangeCanBeRetried() {
        val user = DeviceHost.signedIn("backpack-gone")
        give(user, "1003", 1)
        val backpack = open()
        val list = list(backpack)
        select(list, 1)
        // Selected while the prize still exists; the store is emptied only afterwards.
        val selected = ArrayList((list.adapter as BackPackRecordsActivity.BackPackAdapter).dolls.filter { it.isSelected })
        // The prize went elsewhere before the exchange: the server refuses and the button comes back.
        synchronized(store) { user.backpack.clear() }
        // Started directly, not for a result, since only this screen's own state is checked.
        val gold = DeviceHost.start(GoldOrOrderDetailsActivity.createIntent(GoldOrOrderDetailsActivity.TYPE_CREATE_GOLD, backpack, selected))
        click(gold, R.id.btn_sure_gold)
        // The refusal re-enables the button, so waiting for that waits for the reply.
        DeviceHost.idleUntil { gold.findViewById<Button>(R.id.btn_sure_gold).isEnabled }
        assertEquals("no such prize", DeviceHost.snackbar(gold))
        // The label still offers the one 1003 prize's 15 coins, ready for another tap.
        assertEquals(app.getString(R.string.activity_gold_or_details_btn_gold, 15), text(gold, R.id.btn_sure_gold))
        assertFalse(gold.isFinishing)
    }
}
