/*
 * Loads and deletes the user's saved addresses through RetrofitSource, running each request on the
 * io scheduler and delivering results on the main thread to the AddAddressUiInterface given at
 * construction. Both calls build a BaseObserver with the ui and false and override only onSuccess,
 * so any other outcome is left to BaseObserver's own handling.
 */
package com.melvenix.app.ui.backpackc_records.addAddress

import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.address.AddressBean
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AddAddressPresenter(val ui: AddAddressUiInterface) : BasePresenter<AddAddressUiInterface>(ui) {

    fun getAllAddress() {
        RetrofitSource.getInstance()
                .getAllUserAddress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseResponse<List<AddressBean>>>(ui, false) {
                    override fun onSuccess(date: BaseResponse<List<AddressBean>>) {
                        ui.getAllAddress(date.data)
                    }
                })
    }

    /**
     * postion is never sent to the server; it is handed back unchanged to deleteSuccess so the
     * view gets back the index it passed in.
     */
    fun deleteAddress(addressId: String, postion: Int) {
        RetrofitSource.getInstance()
                .deleteUserAddress(addressId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseResponse<String>>(ui, false) {
                    override fun onSuccess(date: BaseResponse<String>) {
                        ui.deleteSuccess(postion)
                    }
                })
    }
}
