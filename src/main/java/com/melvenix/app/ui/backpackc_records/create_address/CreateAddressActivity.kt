/*
 * Screen for entering a name, phone and address, either to create a new address or to edit one, as
 * chosen by a CreateType in the launching Intent. parseIntentData reads the type and, for UPDATE,
 * the AddressBean; init reads the lateinit createType, so parseIntentData must have set it first.
 * init prefills the fields and gives the save button a pair of lambdas: one validates and the
 * other submits. The presenter answers through createAddressFailed, which restores the button, or
 * createAddressSuccess, which sets RESULT_OK and finishes after a delay.
 */
package com.melvenix.app.ui.backpackc_records.create_address

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.melvenix.app.R
import com.melvenix.app.data.bean.address.AddressBean
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.setStatusBarColor
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.utils.Consts
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_create_address.*
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class CreateAddressActivity : BaseActivity(), CreateAddressUiInterface {

    /**
     * Sent as the region on both create and update; nothing on this screen edits it, so it stays a
     * single space unless an UPDATE launch copies the bean's region.
     */
    private var currentRegion: String = " "

    private lateinit var presenter: CreateAddressPresenter

    private lateinit var createType: CreateType

    companion object {

        private val KEY_CREATE_TYPE = "type"

        private val KEY_ADDRESS = "update"

        /**
         * The AddressBean is attached only when the type is UPDATE and the bean is non-null; for
         * ADD, KEY_ADDRESS is never put.
         */
        fun createIntent(context: Context, createType: CreateType, updateAddress: AddressBean?): Intent {
            val intent = Intent(context, CreateAddressActivity::class.java)
            intent.putExtra(KEY_CREATE_TYPE, createType)
            if (createType == CreateType.UPDATE && updateAddress != null) {
                intent.putExtra(KEY_ADDRESS, updateAddress)
            }
            return intent
        }
    }

    private var updateBean: AddressBean? = null

    private var timer: Disposable? = null

    override fun getLayoutId() = R.layout.activity_create_address

    override fun init() {
        setStatusBarColor(this)
        lightStatusBar(this)
        presenter = CreateAddressPresenter(this)
        clickView(iv_back) {
            finish()
        }
        // Only name, phone and address are shown for editing; the region was already copied into
        // currentRegion by parseIntentData.
        if (createType == CreateType.UPDATE && updateBean != null) {
            et_name.setText(updateBean?.name)
            et_phone.setText(updateBean?.phone)
            et_address.setText(updateBean?.address)

            // The first lambda checks name, then phone, then address, shows a toast at the first
            // failure and returns false; it returns true only when all three pass, and the second
            // lambda sends the request.
            clickBtnAndSetNotEnable(btn_save, R.string.tips_file_saving, {
                var name = et_name.text.toString()
                when {
                    TextUtils.isEmpty(name.trim()) -> {
                        toastshort(R.string.tips_name_not_null)
                        false
                    }
                    // The phone must be non-blank after trimming and pass isMobileNO; for example
                    // "13912345678" passes, while "12912345678" (second digit 2) or a ten-digit
                    // number fails.
                    TextUtils.isEmpty(et_phone.text.trim()) || !isMobileNO(et_phone.text.trim().toString()) -> {
                        toastshort(R.string.tips_check_phone)
                        false
                    }
                    TextUtils.isEmpty(et_address.text.trim()) -> {
                        toastshort(R.string.tips_address_not_null)
                        false
                    }
                    else -> true
                }
            }, {
                val name = et_name.text.toString().trim()
                val phone = et_phone.text.toString().trim()
                // Unlike name and phone, the address is sent untrimmed; validation only required
                // its trimmed form to be non-empty.
                val address = et_address.text.toString()
                presenter.updateAddress(name, phone, currentRegion, address, updateBean!!.address_id!!)
            })
        } else {
            clickBtnAndSetNotEnable(btn_save, R.string.tips_file_saving, {
                var name = et_name.text.toString()
                when {
                    TextUtils.isEmpty(name.trim()) -> {
                        toastshort(R.string.tips_name_not_null)
                        false
                    }
                    TextUtils.isEmpty(et_phone.text.trim()) || !isMobileNO(et_phone.text.trim().toString()) -> {
                        toastshort(R.string.tips_check_phone)
                        false
                    }
                    TextUtils.isEmpty(et_address.text.trim()) -> {
                        toastshort(R.string.tips_address_not_null)
                        false
                    }
                    else -> true
                }
            }, {
                val name = et_name.text.toString().trim()
                val phone = et_phone.text.toString().trim()
                presenter.createAddress(name, phone, currentRegion, et_address.text.toString())
            })
        }
    }

    override fun parseIntentData(intent: Intent?, isFromNewIntent: Boolean) {
        if (intent != null) {
            createType = intent.getSerializableExtra(KEY_CREATE_TYPE) as CreateType
            if (createType == CreateType.UPDATE) {
                // For UPDATE the stored region is copied, so an edit sends the bean's region back
                // unchanged.
                updateBean = intent.getParcelableExtra<AddressBean>(KEY_ADDRESS)
                currentRegion = updateBean!!.region!!
            }
        }
    }

    override fun getRootView() = root_view

    /**
     * Matches exactly eleven characters: '1', one character from the bracket class, then nine
     * digits; leading or trailing spaces fail the anchored match, so callers trim first.
     */
    private fun isMobileNO(mobiles: String): Boolean {
        val p = Pattern.compile("^1[3|4|5|7|8]\\d{9}$")
        val m = p.matcher(mobiles)
        return m.matches()
    }

    /**
     * Restores the save label and enables the button so the user can retry after a failed create
     * or update.
     */
    override fun createAddressFailed() {
        btn_save.text = getString(R.string.activity_create_address_save)
        btn_save.isEnabled = true
    }

    /**
     * Marks the result as OK for the caller and shows success on the button, then finishes after
     * Consts.TIME_CHANGE_SUCCESS_FINISH seconds; the button is not re-enabled here.
     */
    override fun createAddressSuccess() {
        setResult(Activity.RESULT_OK)

        toastshort(R.string.tips_file_save_success)
        btn_save.text = getString(R.string.tips_file_save_success)
        //delay for finish activity
        timer = Observable.timer(Consts.TIME_CHANGE_SUCCESS_FINISH, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { finish() }
    }

    /**
     * Disposing the timer keeps the delayed finish from firing after the activity is destroyed,
     * for example when the user presses back during the delay.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.dispose()
    }

}
