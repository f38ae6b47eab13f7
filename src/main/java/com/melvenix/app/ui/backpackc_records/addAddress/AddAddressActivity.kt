/*
 * Lists the saved addresses that AddAddressPresenter fetches, and lets the user edit or delete
 * each one. When not in manager mode, the user can also pick one and hand it back to the caller.
 * createIntent packs the manager flag and an optional selected id, which parseIntentData stores
 * and init then reads for the title. The presenter reports back through getAllAddress and
 * deleteSuccess, and both change the shared datas list that the inner adapter reads by position. A
 * RESULT_OK return from CreateAddressActivity starts a fresh fetch.
 */
package com.melvenix.app.ui.backpackc_records.addAddress

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.melvenix.app.R
import com.melvenix.app.data.bean.address.AddressBean
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.backpackc_records.create_address.CreateAddressActivity
import com.melvenix.app.ui.backpackc_records.create_address.CreateType
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.ui.widget.LabelLinearLayout
import kotlinx.android.synthetic.main.activity_add_address.*

class AddAddressActivity : BaseActivity(), AddAddressUiInterface {
    val TAG: String = javaClass.simpleName
    private var selectedId: String? = null
    // Both the add and the edit launches use this one request code, so either one triggers a
    // refetch when it returns.
    val REQUEST_CREATE_ADDRESS = 3
    // Stays null until the first fetch. The adapter indexes it by position, so each change to it
    // is followed by a notify on the adapter.
    private var datas: MutableList<AddressBean>? = null
    // Defaults to true here and also when the extra is absent. While it is true, tapping a row
    // does not pick it.
    private var isManager: Boolean = true

    companion object {
        val EXTRA_KEY_CHOSE_ITEM = "choseItem"
        private val KEY_SELECTED_ADDRESS_ID = "selectedId"
        private val KEY_IS_MANAGER = "isManager"
        /**
         * The id is put only when it is non-null. In that case parseIntentData reads null, and no
         * row is marked as current.
         */
        fun createIntent(
            context: Context,
            selectedId: String?,
            isManager: Boolean
        ): Intent {
            val intent = Intent(context, AddAddressActivity::class.java)
            intent.putExtra(KEY_IS_MANAGER, isManager)
            selectedId?.let { intent.putExtra(KEY_SELECTED_ADDRESS_ID, it) }
            return intent
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_add_address

    override fun parseIntentData(intent: Intent?, isFromNewIntent: Boolean) {
        if (intent != null) {
            selectedId = intent.getStringExtra(KEY_SELECTED_ADDRESS_ID)
            isManager = intent.getBooleanExtra(KEY_IS_MANAGER,true)
        }
    }

    override fun init() {
        setStatusBarColor(this)
        lightStatusBar(this)
        tv_title.text = getString(if (isManager) R.string.activity_add_address_title_manager else R.string.activity_add_address_title)
        presenter = AddAddressPresenter(this)
        // The list arrives later through getAllAddress, so presenter must be assigned before this
        // call.
        presenter.getAllAddress()
        clickView(iv_back) {
            finish()
        }
        clickView(ll_add_address) {
            startActivityForResult(CreateAddressActivity.createIntent(this@AddAddressActivity, CreateType.ADD, null), REQUEST_CREATE_ADDRESS)
        }

    }

    override fun getRootView(): View {
        return root_view
    }

    // A non-empty result builds a new adapter, which rebinds every row and so sets the result for
    // the current address again. A null or empty result keeps any old adapter and only notifies
    // it, so getItemCount drops to zero.
    override fun getAllAddress(data: List<AddressBean>?) {
        datas = data?.toMutableList()
        if (datas != null && datas!!.size > 0) {
            content_no_data.visibility = View.GONE
            recycle_view.layoutManager = LinearLayoutManager(this)
            adapter = AddressAdapter()
            recycle_view.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
            content_no_data.visibility = View.VISIBLE
        }
    }

    private lateinit var presenter: AddAddressPresenter
    private var adapter: AddressAdapter? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or backed-out add or edit does not refetch.
        if (requestCode == REQUEST_CREATE_ADDRESS && resultCode == Activity.RESULT_OK) {
            presenter.getAllAddress()
        }
    }

    // The position must still index datas. After removal the empty view is toggled to match the
    // new size. Deleting the current address takes back the result that returned it.
    override fun deleteSuccess(postion: Int) {
        if(datas!=null){
            if (datas!![postion].address_id == selectedId) setResult(Activity.RESULT_CANCELED)
            datas!!.removeAt(postion)
            adapter?.notifyDataSetChanged()
            toastshort(R.string.tips_delete_success)
            if(datas!!.size==0){
                content_no_data.visibility = View.VISIBLE
            }else{
                content_no_data.visibility = View.GONE

            }
        }
    }

    // Holds no copy of its own and reads datas directly, so a removal in deleteSuccess shows up
    // after notifyDataSetChanged.
    inner class AddressAdapter : RecyclerView.Adapter<AddressAdapter.AddressHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AddressHolder {
            val view = layoutInflater.inflate(R.layout.item_add_address, parent, false)
            return AddressHolder(view)
        }

        override fun onBindViewHolder(holder: AddressHolder?, position: Int) {
            if (holder == null || datas == null) return
            // A recycled row loses the label; only the current address gets it back below.
            holder.ll_frame.setLabelText("")
            selectedId?.let {
                // Mark the currently selected address and keep it as the default result
                if (it == datas!![position].address_id) {
                    holder.ll_frame.setLabelBackgroundColor(resources.getColor(R.color.md_cyan_A700))
                    holder.ll_frame.setLabelTextColor(resources.getColor(R.color.white))
                    holder.ll_frame.setLabelText(getString(R.string.tips_dangqian))
                    // The sizes are given in sp and dp and converted to pixels. For example, 12sp
                    // at a scaled density of 2 gives 24px, and the 16dp height and 4dp gap scale
                    // by the display density in the same way.
                    holder.ll_frame.setLabelTextSize(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, 12f,
                            resources.displayMetrics
                        )
                    )
                    holder.ll_frame.setLabelHeight(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 16f,
                            resources.displayMetrics
                        )
                    )
                    holder.ll_frame.setLabelDistance(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 4f,
                            resources.displayMetrics
                        )
                    )
                    // The result is set at bind time. A caller therefore gets the current address
                    // back even if the user leaves with the back button, provided its row was
                    // bound.
                    val intent = Intent()
                    intent.putExtra(EXTRA_KEY_CHOSE_ITEM, datas!![position])
                    setResult(Activity.RESULT_OK, intent)
                }
            }

            holder.name.text = getString(
                R.string.activity_add_address_name,
                datas!![position].name
            )
            holder.address.text = getString(
                R.string.activity_add_address_address,
                "${datas!![position].region}${datas!![position].address}"
            )
            holder.phone.text = getString(
                R.string.activity_add_address_phone,
                datas!![position].phone
            )

            clickView(holder.ll_delete) {
                // Deletion waits for confirmation. The address_id is asserted non-null, and the
                // position is passed on so that deleteSuccess can remove that row from datas.
                AlertDialog.Builder(this@AddAddressActivity)
                    .setTitle(R.string.tips_delete_sure)
                    .setMessage(R.string.tips_delete_sure_message)
                    .setNegativeButton(R.string.tips_cancel, null)
                    .setPositiveButton(R.string.tips_sure, DialogInterface.OnClickListener { dialog, which ->
                        presenter.deleteAddress(datas!![position].address_id!!,position)
                    })
                    .show()
            }
            clickView(holder.ll_edit){
                startActivityForResult(CreateAddressActivity.createIntent(this@AddAddressActivity, CreateType.UPDATE, datas!![position]), REQUEST_CREATE_ADDRESS)
            }
            // Only outside manager mode does tapping a row return that address with RESULT_OK and
            // close the screen.
            if(!isManager)
            clickView(holder.ll_frame){
                val intent = Intent()
                intent.putExtra(EXTRA_KEY_CHOSE_ITEM, datas!![position])
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        /**
         * A refetch that returns no list leaves datas null, and then there are no rows.
         */
        override fun getItemCount(): Int = datas?.size ?: 0

        inner class AddressHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var name: TextView = view.findViewById(R.id.tv_name)
            var phone: TextView = view.findViewById(R.id.tv_phone)
            var address: TextView = view.findViewById(R.id.tv_address)
            var ll_edit: LinearLayout = view.findViewById(R.id.ll_edit)
            var ll_delete: LinearLayout = view.findViewById(R.id.ll_delete)
            /**
             * ll_frame is the LabelLinearLayout with id ll_add_address. It frames the row and
             * draws the current-address label.
             */
            var ll_frame: LabelLinearLayout = view.findViewById(R.id.ll_add_address)

        }
    }
}
