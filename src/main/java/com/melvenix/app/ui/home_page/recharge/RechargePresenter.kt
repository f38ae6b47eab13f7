/*
 * Drives recharge payments for a screen: it loads the recharge options, starts WeChat and Alipay
 * orders from the server, and confirms Google purchases with the server. Each request runs on the
 * io scheduler and reports back on the main thread through the RechargUiInterface callbacks. The
 * Activity given at construction builds the WeChat API, supplies the WeChat app id, and runs the
 * Alipay PayTask. Alipay results come back here directly, while a WeChat request is only handed to
 * the WeChat app and its outcome is not handled in this class.
 */
package com.melvenix.app.ui.home_page.recharge

import android.app.Activity
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.tencent.mm.sdk.modelpay.PayReq
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory
import com.melvenix.app.R
import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.recharge.PayResult
import com.melvenix.app.data.bean.recharge.RechargeInfo
import com.melvenix.app.data.bean.recharge.WechatOrder
import com.melvenix.app.data.manager.MoneyObserver
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter
import com.melvenix.app.utils.Consts
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import org.json.JSONObject

class RechargePresenter(private val ui: RechargUiInterface, private var activity: Activity?) : BasePresenter<RechargUiInterface>(ui) {

    val TAG: String = RechargePresenter::class.java.simpleName

    /**
     * Holds the subscription of the Alipay flow in progress; a later generateAlipayOrder call
     * overwrites it, and onNext, onError and onComplete each dispose it.
     */
    private var alipay: Disposable? = null

    /**
     * Created once from the Activity and the app id in resources; the same instance serves every
     * WeChat request.
     */
    private var wxApi: IWXAPI = WXAPIFactory.createWXAPI(activity, activity?.getString(R.string.wechat_appid))

    fun getPayList() {
        (RetrofitSource.getInstance()
            .getPayList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseResponse<RechargeInfo.RechargeDetails>>(ui, false) {
                override fun onSuccess(date: BaseResponse<RechargeInfo.RechargeDetails>) {
                    // Only googleList reaches the screen; when it is null, no callback fires.
                    date.data.googleList?.let {
                        ui.showRechargeList(it)
                    }
                }
            }))
    }

    fun generateWechatOrder(rmb: Int, coin: Int) {
        RetrofitSource.getInstance().generateWechatOrder(RechargeType.WECHAT, rmb)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseResponse<WechatOrder>>(ui, false) {
                override fun onSuccess(date: BaseResponse<WechatOrder>) {
                    // Copies the server-signed order fields one to one into the WeChat request,
                    // with pack going to packageValue.
                    val pay = PayReq().apply {
                        this.appId = date.data.appid
                        this.partnerId = date.data.partnerid
                        this.prepayId = date.data.prepayid
                        this.nonceStr = date.data.noncestr
                        this.timeStamp = date.data.timestamp
                        this.packageValue = date.data.pack
                        this.sign = date.data.sign
                    }
                    // The app id is registered again before each send.
                    wxApi.registerApp(activity?.getString(R.string.wechat_appid))
                    wxApi.sendReq(pay)
                }
            })
    }

    fun googlePay(sign: String, data: String) {
        RetrofitSource.getInstance().googlePay(data, sign)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseResponse<Any>>(ui) {
                override fun onSuccess(date: BaseResponse<Any>) {
                    try {
                        // The payload is read as JSON through its toString form; a missing
                        // coinbalance or purchaseToken key, or a balance BigDecimal cannot parse,
                        // lands in the catch, so the balance is left unchanged and
                        // googlePaySuccess is not called.
                        val json = JSONObject(date.data.toString())
                        val coin = json.getString("coinbalance")
                        val token = json.getString("purchaseToken")
                        MoneyObserver.money = BigDecimal(coin)
                        ui.googlePaySuccess(token)
                    } catch (e: Exception) {
                        Log.w(TAG, e)
                    }
                }
            })
    }

    fun generateAlipayOrder(rmb: Int, coin: Int) {
        // Shown before the request starts; onNext or onError dismisses it.
        ui.showLoadingDialog(ui.getTargetContext().getString(R.string.recharge_pay_ing))
        RetrofitSource.getInstance().generateOrder(RechargeType.ALIPAY, rmb)
            .subscribeOn(Schedulers.io())
            .map {
                // Sits after subscribeOn and before observeOn, so the blocking payV2 call runs on
                // the io thread; if data is not a String, the cast fails and the error goes to
                // onError.
                val payResult = PayTask(activity).payV2(it.data as String, true)
                PayResult(payResult)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PayResult> {
                override fun onSubscribe(d: Disposable?) {
                    alipay = d
                }

                override fun onComplete() {
                    alipay?.dispose()
                }

                // Network errors, a failed cast and exceptions from payV2 all end here, and the
                // dialog is closed before the error is handled.
                override fun onError(e: Throwable?) {
                    Log.w(TAG, "get some error :", e)
                    ui.dismissLoadingDialog()
                    BaseObserver.handleError(e, ui)
                    alipay?.dispose()
                }

                override fun onNext(t: PayResult?) {
                    Log.d(TAG, "the alipay result is : $t")
                    t?.resultStatus?.let {
                        // Any status that matches none of the Consts codes is passed to
                        // rechargeFailed unchanged.
                        when (it) {
                            Consts.CODE_ALIPAY_CHARGE_CALCEL -> ui.rechargeCancel()
                            Consts.CODE_ALIPAY_CHARGE_LOADING -> ui.rechargeLoading()
                            Consts.CODE_ALIPAY_CHARGE_NO_NETWORK -> ui.showNetworkException()
                            // Reports the coin amount the caller passed in, not a value from the
                            // server.
                            Consts.CODE_ALIPAY_CHARGE_SUCCESS -> ui.rechargeSuccess(coin)
                            else -> ui.rechargeFailed(it)
                        }
                    }
                    // Runs even when the result or its status is null, so the dialog always closes
                    // after a result.
                    ui.dismissLoadingDialog()
                    alipay?.dispose()
                }

            })
    }
}
