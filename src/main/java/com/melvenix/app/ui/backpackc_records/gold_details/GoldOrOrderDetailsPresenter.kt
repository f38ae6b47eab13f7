/*
 * Sends two backpack requests, exchanging the given dolls for gold and submitting an order for
 * them to an address, each on the IO scheduler with results delivered on the main thread. Success,
 * a failed response and a transport error each trigger a matching screen callback, and the failure
 * paths let the base observer handle the error first. A successful order may also store the
 * configured postage locally.
 */
package com.melvenix.app.ui.backpackc_records.gold_details

import android.util.Log
import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.data.sharepreferences.SharePreferenceHelper
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GoldOrOrderDetailsPresenter(val ui: GoldOrOrderDetailsUiInterface) : BasePresenter<GoldOrOrderDetailsUiInterface>(ui) {

    val TAG=javaClass.simpleName

    fun dollsChangeGold(dollsId:List<String>) {
        RetrofitSource.getInstance().backpackExchangeGold(dollsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseResponse<String>>(ui, false) {
                    override fun onSuccess(date: BaseResponse<String>) {
                        ui.dollsChangeGoldSuccess()
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        ui.dollsChangeGoldFailed()
                    }

                    override fun onDataFailure(t: BaseResponse<String>) {
                        super.onDataFailure(t)
                        ui.dollsChangeGoldFailed()
                    }
                })
    }

    fun oderPost(dollsId:List<String>,addressId:String,isOne:Boolean){
        Log.d(TAG,dollsId.toTypedArray().size.toString())
        // The repository call takes an array, so the id list is converted before sending.
        RetrofitSource.getInstance().orderPost(dollsId.toTypedArray(),addressId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :BaseObserver<BaseResponse<String>>(ui, false) {
                    override fun onSuccess(date: BaseResponse<String>) {

                        // Only when isOne is set, the app config's postage is converted to an
                        // integer and saved through saveMoney. A missing config or postage skips
                        // this step, and a failed conversion is swallowed, so orderSubmitSuccess
                        // still runs.
                        if(isOne){
                            SharePreferenceHelper.getAppConfig()?.let {
                                it.postage?.run {
                                    try {
                                        LocalDateManager.getInstance().saveMoney(toInt())
                                    }catch (e:Exception){

                                    }
                                }
                            }
                        }
                        ui.orderSubmitSuccess()
                    }

                    override fun onDataFailure(t: BaseResponse<String>) {
                        // Base handling runs before the screen is told the order failed, and
                        // onError below follows the same order for transport errors.
                        super.onDataFailure(t)
                        ui.orderSubmitFiled()
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        ui.orderSubmitFiled()
                    }
                })
    }
}
