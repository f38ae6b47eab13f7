package com.melvenix.app.home

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.android.vending.billing.BillingServiceStandIn
import com.android.vending.billing.IInAppBillingService
import com.melvenix.app.R
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.ui.home_page.HomePageActivity
import com.melvenix.app.ui.home_page.recharge.RechargeActivity
import com.melvenix.app.ui.home_page.recharge.RechargePresenter
import com.melvenix.app.ui.main.MainActivity
import com.melvenix.launcher.DeviceHost
import com.melvenix.server.standin.PayItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Recharge: the pay list priced by Play, buying, owned purchases verified by the server, cost history, Alipay and WeChat orders. */
@RunWith(RobolectricTestRunner::class)
class RechargeTest {

    @After
    fun closeApp() = DeviceHost.closeAll()

    /**
     * Reads the view with the given id from each laid-out row, in screen order.
     */
    private fun rows(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id) }

    private val store = DeviceHost.server.store

    /** Opens the recharge screen from Me, as the user does, and waits for its list of [rows]. */
    private fun openRecharge(rows: Int = 3): Activity {
        DeviceHost.bootServices()
        val me = DeviceHost.start(HomePageActivity.createIntent(DeviceHost.app))
        me.findViewById<View>(R.id.rl_charge).performClick()
        val recharge = DeviceHost.startNext()!!
        // childCount counts only rows laid out on screen, and all of them fit here.
        DeviceHost.idleUntil { recharge.findViewById<RecyclerView>(R.id.recycle_view).childCount == rows }
        return recharge
    }

    /**
     * Asks billing API version 3 for in-app purchases with no continuation token, and returns the
     * raw purchase JSON strings it still holds.
     */
    private fun owned(): List<String> = IInAppBillingService.Stub.asInterface(DeviceHost.services.getValue(BillingServiceStandIn::class.java)
            .onBind(null)).getPurchases(3, DeviceHost.app.packageName, "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST")!!

    /** Gives up an owned purchase that the test set, so that the next test owns nothing. */
    private fun consume(token: String) = IInAppBillingService.Stub.asInterface(BillingServiceStandIn().onBind(null))
            .consumePurchase(3, DeviceHost.app.packageName, token)

    @Test
    fun payListIsPricedByPlayAndABuyComesBackCancelled() {
        val user = DeviceHost.signedIn("t10-buy")
        val recharge = openRecharge()
        val list = recharge.findViewById<RecyclerView>(R.id.recycle_view)
        // Prices come from the billing service, which gives US$0.99 for each item. Only the second
        // and third rows show a bonus, and the 300-coin row shows "+30 bonus".
        assertEquals(listOf("60 coins", "300 coins", "980 coins"), rows(list, R.id.tv_coins).map { it.text.toString() })
        assertEquals(listOf("US$0.99", "US$0.99", "US$0.99"), rows(list, R.id.btn_charge).map { it.text.toString() })
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.VISIBLE), rows(list, R.id.tv_present).map { it.visibility })
        assertEquals("+30 bonus", rows(list, R.id.tv_present)[1].text.toString())

        // Buying starts the store's screen. Handing its result back with nothing in it reads as a
        // cancel, and the balance stays at 100.
        rows(list, R.id.btn_charge)[1].performClick()
        val store = DeviceHost.startNext()!!
        DeviceHost.returnResult(store, recharge)
        assertEquals("Payment cancelled", DeviceHost.snackbar(recharge))
        assertEquals(100L, DeviceHost.server.user(user.uid)!!.coin)
    }

    @Test
    fun anItemPlayDoesNotSellShowsNoPrice() {
        DeviceHost.signedIn("t10-no-code")
        // An extra pay item that the billing service has no product for, added and removed under
        // the store lock.
        val wechatOnly = PayItem("4", 1, 10, 0, null)
        synchronized(store) { store.payItems.add(wechatOnly) }
        try {
            val recharge = openRecharge(rows = 4)
            // With no price from the billing service, the fourth row's button shows an empty
            // label.
            assertEquals("", rows(recharge.findViewById(R.id.recycle_view), R.id.btn_charge)[3].text.toString())
        } finally {
            synchronized(store) { store.payItems.remove(wechatOnly) }
        }
    }

    @Test
    fun buyingAnItemPlayStillHoldsShowsTheStoresRefusal() {
        DeviceHost.signedIn("t10-held")
        // Credited by the server before, but not yet consumed at Play.
        synchronized(store) { store.purchases.add("t10-held") }
        BillingServiceStandIn.setPurchase("{\"productId\":\"coins_60\",\"purchaseToken\":\"t10-held\"}", "signature")
        try {
            val recharge = openRecharge()
            // Opening the screen tries to verify the held purchase, and the server refuses it.
            DeviceHost.idleUntil { DeviceHost.snackbar(recharge) == "unknown purchase" }
            rows(recharge.findViewById(R.id.recycle_view), R.id.btn_charge)[0].performClick()
            // Response code 7 is Play Billing's "item already owned".
            DeviceHost.runUntil { DeviceHost.snackbar(recharge) == "Payment failed (7)" }
            // The waiting dialog is closed after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        } finally {
            consume("t10-held")
        }
    }

    @Test
    fun aRefusedPayListLeavesNoStoreToLetGo() {
        DeviceHost.signedIn("t10-no-list")
        // Signed in on another phone since: the pay list is refused, so the store is never bound.
        synchronized(store) { store.login("t10-no-list", null, null) }
        DeviceHost.bootServices()
        // As on a phone, letting go of a connection that was never bound throws.
        shadowOf(DeviceHost.app).setUnbindServiceShouldThrowIllegalArgument(true)
        // The test has no assertion: it passes if pausing, stopping and destroying the screen does
        // not throw from unbinding.
        val recharge = Robolectric.buildActivity(RechargeActivity::class.java, RechargeActivity.createIntent(DeviceHost.app)).setup()
        // The alert for the refused pay list shows that the refusal has come back before the
        // screen is torn down.
        DeviceHost.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        recharge.pause().stop().destroy()
    }

    @Test
    fun anOwnedPurchaseIsVerifiedConsumedAndCredited() {
        val user = DeviceHost.signedIn("t10-owned")
        BillingServiceStandIn.setPurchase("{\"productId\":\"coins_300\",\"purchaseToken\":\"t10-token\"}", "signature")
        try {
            val main = DeviceHost.follow(DeviceHost.launch(), screen = MainActivity::class.java)
            main.findViewById<View>(R.id.iv_me).performClick()
            val me = DeviceHost.startNext()!!
            me.findViewById<View>(R.id.rl_charge).performClick()
            val recharge = DeviceHost.startNext()!!
            // The held purchase is verified as soon as the recharge screen opens, with no click
            // needed.
            DeviceHost.idleUntil { DeviceHost.snackbar(recharge) == "Recharge complete" }

            // 100 starting coins, 300 bought and a 30 bonus give 430. The main screen and the
            // locally saved user info show 430 too, and the purchase is no longer owned.
            assertEquals(430L, DeviceHost.server.user(user.uid)!!.coin)
            assertEquals("430", main.findViewById<TextView>(R.id.money).text.toString())
            assertEquals("430", LocalDateManager.getInstance().userInfo!!.coinbalance)
            assertEquals(emptyList<String>(), owned())
            // Back on Me, the new balance shows.
            DeviceHost.returnResult(recharge, me)
            assertTrue(me.findViewById<TextView>(R.id.tv_yu_e).text.contains("430"))
        } finally {
            consume("t10-token")
        }
    }

    @Test
    fun aPurchaseTheServerRefusesStaysOwnedAndCreditsNothing() {
        val user = DeviceHost.signedIn("t10-refused")
        // The product id matches no pay item, so the server refuses the purchase.
        val purchase = "{\"productId\":\"no_such_item\",\"purchaseToken\":\"t10-refused\"}"
        BillingServiceStandIn.setPurchase(purchase, "signature")
        try {
            val recharge = openRecharge()
            DeviceHost.idleUntil { DeviceHost.snackbar(recharge) == "unknown purchase" }
            // A refused purchase is not consumed, so it stays owned and no coins are added.
            assertEquals(listOf(purchase), owned())
            assertEquals(100L, DeviceHost.server.user(user.uid)!!.coin)
        } finally {
            consume("t10-refused")
        }
    }

    @Test
    fun costHistoryListsTheServersEntries() {
        val user = DeviceHost.signedIn("t10-history")
        // A charge of -10 is added under the store lock, next to the welcome gift the server
        // already records.
        synchronized(DeviceHost.server.store) { DeviceHost.server.store.charge(user, -10, "play", "Played Lucky Cat") }
        val recharge = openRecharge()
        recharge.findViewById<View>(R.id.btn_history).performClick()
        val history = DeviceHost.startNext()!!
        val list = history.findViewById<RecyclerView>(R.id.recycle_view)
        // Two entries are expected: this charge and the welcome gift.
        DeviceHost.idleUntil { list.childCount == 2 }

        // The newest entry comes first.
        assertEquals(listOf("Played Lucky Cat", "Welcome gift"), rows(list, R.id.tv_text).map { it.text.toString() })
        assertEquals(listOf("-10", "+100"), rows(list, R.id.tv_num).map { it.text.toString() })
        // With entries present, the no-data view stays hidden.
        assertEquals(View.GONE, history.findViewById<View>(R.id.content_no_data).visibility)
    }

    @Test
    fun alipayAndWechatOrdersEndUnpaid() {
        val user = DeviceHost.signedIn("t10-orders")
        val recharge = openRecharge() as RechargeActivity
        // The presenter is built directly over the open screen, so its order calls can be made
        // without tapping.
        val presenter = RechargePresenter(recharge, recharge)

        // The Alipay order comes back cancelled. The WeChat order is given 1000 ms and adds
        // nothing either.
        presenter.generateAlipayOrder(6, 60)
        DeviceHost.idleUntil { DeviceHost.snackbar(recharge) == "Payment cancelled" }
        presenter.generateWechatOrder(6, 60)
        DeviceHost.idle(1000)

        // Neither order changes the balance on the server or in the local user info, and the
        // screen sets no RESULT_OK.
        assertEquals(100L, DeviceHost.server.user(user.uid)!!.coin)
        assertEquals("100", LocalDateManager.getInstance().userInfo!!.coinbalance)
        assertNotEquals(Activity.RESULT_OK, shadowOf(recharge).resultCode)
    }
}
