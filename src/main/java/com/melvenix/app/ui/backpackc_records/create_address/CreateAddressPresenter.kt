/*
 * Sends create and update requests for an address through RetrofitSource on the io scheduler and
 * reports to the CreateAddressUiInterface on the main thread. Both methods use the same observer:
 * success calls createAddressSuccess, while a data failure or an error first runs BaseObserver's
 * own handling and then calls createAddressFailed, which lets the screen re-enable its save
 * button.
 */
package com.melvenix.app.ui.backpackc_records.create_address

import android.util.Log
import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CreateAddressPresenter(val ui: CreateAddressUiInterface) : BasePresenter<CreateAddressUiInterface>(ui) {

    val TAG: String = javaClass.simpleName

    fun createAddress(name: String, phone: String, region: String, address: String) {
        RetrofitSource.getInstance()
                .createUserAddress(name, phone, region, address)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseResponse<String>>(ui, false) {
                    override fun onSuccess(date: BaseResponse<String>) {
                        ui.createAddressSuccess()
                    }

                    // super runs first, so BaseObserver handles the failed response before the
                    // view is reset.
                    override fun onDataFailure(t: BaseResponse<String>) {
                        super.onDataFailure(t)
                        ui.createAddressFailed()
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        ui.createAddressFailed()
                    }
                })
    }

    /**
     * Reuses the create callbacks, so the view gets the same success or failure signal for an
     * update as for a create; addressId picks the record to change.
     */
    fun updateAddress(name: String, phone: String, region: String, address: String, addressId: String) {
        Log.d(TAG, "name is:" + name + "  phone is:" + phone)
        RetrofitSource.getInstance()
                .updateUserAddress(name, phone, region, address, addressId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseResponse<String>>(ui, false) {
                    override fun onSuccess(date: BaseResponse<String>) {
                        ui.createAddressSuccess()
                    }

                    override fun onDataFailure(t: BaseResponse<String>) {
                        super.onDataFailure(t)
                        ui.createAddressFailed()
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        ui.createAddressFailed()
                    }
                })
    }

}
