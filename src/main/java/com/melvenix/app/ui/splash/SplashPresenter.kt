/*
 * Runs the splash screen's two network calls, each on an io thread with results delivered on the
 * main thread through BaseObserver. autoLogin exchanges a stored token for a user and reports
 * success or failure to the view. getAppConfig saves the returned config into preferences and
 * reports nothing back, so the activity routes without waiting for it.
 */
package com.melvenix.app.ui.splash

import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.main.AppConfig
import com.melvenix.app.data.bean.user.UserInfo
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.data.sharepreferences.SharePreferenceHelper
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SplashPresenter(val ui: SplashUiInterface) : BasePresenter<SplashUiInterface>(ui) {

    val TAG = this.javaClass.simpleName

    /**
     * @token 用户储存在本地的token
     */
    fun autoLogin(token: String) {
        RetrofitSource.getInstance().autoLogin(token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseResponse<UserInfo>>(ui, true) {
                    override fun onSuccess(date: BaseResponse<UserInfo>) {
                        // The response's data is passed on unchanged; the activity saves it only
                        // if the interceptor lets login proceed.
                        ui.autoLoginSuccess(date.data)
                    }

                    override fun onDataFailure(t: BaseResponse<UserInfo>) {
                        // The base handling runs first, then the view is told to clear stored data
                        // and show login.
                        super.onDataFailure(t)
                        ui.autoLoginFailed()
                    }

                    override fun onError(e: Throwable?) {
                        // Network or parsing errors end the same way as a failure response, so any
                        // outcome other than success sends the user to login.
                        super.onError(e)
                        ui.autoLoginFailed()
                    }
                })
    }

    fun getAppConfig() {
        RetrofitSource.getInstance().getAppConfig()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseResponse<AppConfig>>(ui, true) {
                    override fun onSuccess(date: BaseResponse<AppConfig>) {
                        SharePreferenceHelper.setAppConfig(date.data)
                    }
                })
    }


}
