/*
 * Drives the address screens under Robolectric against the store behind DeviceHost.server. Each
 * test signs in its own user and starts a screen. It then waits for the app's requests to settle
 * and checks both the views and the store. Every store read or write is made inside
 * synchronized(store).
 */
package com.melvenix.app.backpack

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.melvenix.app.R
import com.melvenix.app.ui.backpackc_records.addAddress.AddAddressActivity
import com.melvenix.app.ui.backpackc_records.create_address.CreateAddressActivity
import com.melvenix.app.ui.backpackc_records.create_address.CreateType
import com.melvenix.launcher.DeviceHost
import com.melvenix.server.standin.Address
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

/** The address list the order screen opens, and the create/edit screen with its checks. */
@RunWith(RobolectricTestRunner::class)
class AddressTest {

    /**
     * Runs after each test, so screens opened in one test do not stay open into the next.
     */
    @After
    fun closeApp() = DeviceHost.closeAll()

    private val store = DeviceHost.server.store
    private val app = DeviceHost.app

    /**
     * Looks only at the row at position 0, so each test keeps the address it acts on first in the
     * list.
     */
    private fun row(list: RecyclerView, id: Int) = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(id)

    /**
     * Overwrites all three fields on each call, so every case in a loop starts from its own
     * values.
     */
    private fun fill(screen: Activity, name: String, phone: String, address: String) {
        screen.findViewById<EditText>(R.id.et_name).setText(name)
        screen.findViewById<EditText>(R.id.et_phone).setText(phone)
        screen.findViewById<EditText>(R.id.et_address).setText(address)
    }

    /** Saves, then waits for the screen to close and hands its result back to the list. */
    private fun save(form: Activity, list: Activity) {
        form.findViewById<View>(R.id.btn_save).performClick()
        // A successful save finishes the form, so waiting for isFinishing waits for the server's
        // reply.
        DeviceHost.idleUntil { form.isFinishing }
        DeviceHost.returnResult(form, list)
    }

    @Test
    fun createEditAndDelete() {
        val user = DeviceHost.signedIn("address-book")
        // As the order screen opens it, to pick an address.
        val screen = DeviceHost.start(AddAddressActivity.createIntent(app, null, false))
        val list = screen.findViewById<RecyclerView>(R.id.recycle_view)
        // A fresh user has no addresses, so the first load shows the empty view.
        DeviceHost.idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.content_no_data).visibility)

        screen.findViewById<View>(R.id.ll_add_address).performClick()
        val create = DeviceHost.startNext()!!
        // The padded name checks trimming: the row must read "Name: Ann" and the edit form "Ann".
        fill(create, " Ann ", "13812345678", "1 Road")
        save(create, screen)
        DeviceHost.idleUntil { list.adapter?.itemCount == 1 }
        assertEquals("Name: Ann", (row(list, R.id.tv_name) as TextView).text.toString())
        // The store, not only the row, must now hold the one new address.
        synchronized(store) { assertEquals(listOf("13812345678"), user.addresses.map { it.phone }) }

        // The edit button opens the form pre-filled from that row's address.
        row(list, R.id.ll_edit).performClick()
        val edit = DeviceHost.startNext()!!
        assertEquals("Ann", edit.findViewById<EditText>(R.id.et_name).text.toString())
        edit.findViewById<EditText>(R.id.et_address).setText("2 Lane")
        save(edit, screen)
        // Only the row's ending is matched, since the street follows other text in the same view.
        DeviceHost.idleUntil { (row(list, R.id.tv_address) as TextView).text.endsWith(" 2 Lane") }
        synchronized(store) { assertEquals(listOf("2 Lane"), user.addresses.map { it.address }) }

        row(list, R.id.ll_delete).performClick()
        // Confirms the delete in the alert that the row's delete button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        DeviceHost.idleUntil { screen.findViewById<View>(R.id.content_no_data).visibility == View.VISIBLE }
        // Shown once the form's own message has timed out on the device's clock.
        DeviceHost.runUntil { DeviceHost.snackbar(screen) == app.getString(R.string.tips_delete_success) }
        // The server's copy is gone as well.
        synchronized(store) { assertTrue(user.addresses.isEmpty()) }
    }

    @Test
    fun pickerLabelsOnlyTheCurrentAddressAndGivesItUpOnceDeleted() {
        val user = DeviceHost.signedIn("address-current")
        // Both addresses are put straight into the store; the first is handed to the picker as the
        // current one.
        val current = synchronized(store) {
            user.addresses.add(Address(store.id(), "Ann", "13812345678", "North ", "1 Road"))
            user.addresses.add(Address(store.id(), "Bob", "13912345678", "South ", "2 Lane"))
            user.addresses[0]
        }
        // As the order screen reopens it, with its current address.
        val picker = DeviceHost.start(AddAddressActivity.createIntent(app, current.id, false))
        val list = picker.findViewById<RecyclerView>(R.id.recycle_view)
        // childCount counts laid-out rows, so both addresses are bound before the checks run.
        DeviceHost.idleUntil { list.childCount == 2 }
        // Opening with a current address that still exists already sets RESULT_OK, before anything
        // is picked.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // A row reused for the other address loses the label.
        val adapter = list.adapter!!
        // Binding position 0, the labelled current address, and then position 1 into one holder
        // imitates recycling; mLabelText is read by reflection, and LabelLinearLayout draws
        // nothing for an empty text.
        val reused = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(reused, 0)
        adapter.bindViewHolder(reused, 1)
        assertEquals("", ReflectionHelpers.getField<String>(reused.itemView, "mLabelText"))

        // Deletes the current address, Ann at position 0, which turns the picker's result into
        // RESULT_CANCELED.
        row(list, R.id.ll_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        DeviceHost.idleUntil { list.adapter!!.itemCount == 1 }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        // A refetch that comes back with no list leaves no rows.
        (picker as AddAddressActivity).getAllAddress(null)
        DeviceHost.idle()
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.content_no_data).visibility)
    }

    @Test
    fun emptyFieldsAndBadPhoneAreRefused() {
        val user = DeviceHost.signedIn("address-refused")
        // A blank add form; no address is passed in.
        val form = DeviceHost.start(CreateAddressActivity.createIntent(app, CreateType.ADD, null))
        val save = form.findViewById<Button>(R.id.btn_save)
        // Each pair is one bad input and the message it must bring: a blank name, an empty phone,
        // a phone starting 12, a ten-digit phone and a blank address.
        for ((fields, message) in listOf(
                listOf(" ", "13812345678", "1 Road") to R.string.tips_name_not_null,
                listOf("Ann", "", "1 Road") to R.string.tips_check_phone,
                listOf("Ann", "12812345678", "1 Road") to R.string.tips_check_phone,
                listOf("Ann", "1381234567", "1 Road") to R.string.tips_check_phone,
                listOf("Ann", "13812345678", " ") to R.string.tips_address_not_null)) {
            fill(form, fields[0], fields[1], fields[2])
            DeviceHost.tapUntil(save) { DeviceHost.snackbar(form) == app.getString(message) } // each message replaces the last
            // A refused save leaves the button enabled for another try.
            assertTrue(save.isEnabled)
        }
        // None of the five cases reached the store.
        synchronized(store) { assertTrue(user.addresses.isEmpty()) }
    }

    @Test
    fun failedSaveCanBeRetried() {
        val user = DeviceHost.signedIn("address-gone")
        // Built with a store id but never added to the user's addresses, so the server has no
        // record of it.
        val gone = synchronized(store) { Address(store.id(), "Ann", "13812345678", " ", "1 Road") }
        // Fully qualified, because the name Address already refers to the server's class here.
        val bean = com.melvenix.app.data.bean.address.AddressBean(gone.id, gone.name, gone.phone, gone.region, gone.address)
        // Deleted elsewhere: the server no longer knows it.
        val form = DeviceHost.start(CreateAddressActivity.createIntent(app, CreateType.UPDATE, bean))
        val save = form.findViewById<Button>(R.id.btn_save)
        save.performClick()
        // Waiting for the button to be enabled again waits for the failed reply.
        DeviceHost.idleUntil { save.isEnabled }
        // The server's own message is shown word for word.
        assertEquals("no such address", DeviceHost.snackbar(form))
        // The label is back to the save text, so the user can simply tap again.
        assertEquals(app.getString(R.string.activity_create_address_save), save.text.toString())
        assertTrue(!form.isFinishing)
        synchronized(store) { assertTrue(user.addresses.isEmpty()) }
    }
}
