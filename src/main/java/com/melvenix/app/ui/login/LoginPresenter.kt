/*
 * Sends a Google or Facebook identity to the backend's third-party login and reports the outcome
 * to the login screen. Both methods serialize the whole bean to JSON with the shared Gson
 * instance. They pass that JSON along with the provider id and the platform's status string. The
 * request runs on the io scheduler and is observed on the main thread, so the UI callbacks can
 * touch views. Success forwards the response data to loginSuccess, and a data failure or an error
 * runs BaseObserver's own handling first, then calls loginFailed.
 */
package com.melvenix.app.ui.login

import android.util.Log

import com.google.gson.Gson
import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.main.FacebookBean
import com.melvenix.app.data.bean.main.GoogleBean
import com.melvenix.app.data.bean.user.UserInfo
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginPresenter(val ui: LoginUiInterface) : BasePresenter<LoginUiInterface>(ui) {
    val TAG: String = javaClass.simpleName

    private var gson: Gson = Gson()


    /**
     * Example: a GoogleBean with google_id "abc" sends "abc", "google" and the bean's JSON.
     */
    fun googleLogin(info: GoogleBean) {
        RetrofitSource.getInstance().thirdLogin(info.google_id, ThirdLoginPlatform.GOOGLE.status, gson.toJson(info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseResponse<UserInfo>>(ui, true) {
                    override fun onSuccess(date: BaseResponse<UserInfo>) {
                        ui.loginSuccess(date.data)
                    }

                    // super runs first, so BaseObserver's default failure handling happens before
                    // the screen resets its Google button and dialog.
                    override fun onDataFailure(t: BaseResponse<UserInfo>) {
                        super.onDataFailure(t)
                        ui.loginFailed()
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        ui.loginFailed()
                    }
                })
    }

    fun facebookLogin(info: FacebookBean) {
        // The JSON is built once, so the logged string and the sent string are the same.
        val msg = gson.toJson(info)
        Log.d(TAG, "msg is :"+msg)
        RetrofitSource.getInstance().thirdLogin(info.facebook_id, ThirdLoginPlatform.FACEBOOK.status, msg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseResponse<UserInfo>>(ui, true) {
                    override fun onSuccess(date: BaseResponse<UserInfo>) {
                        ui.loginSuccess(date.data)
                    }

                    override fun onDataFailure(t: BaseResponse<UserInfo>) {
                        super.onDataFailure(t)
                        ui.loginFailed()
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        ui.loginFailed()
                    }
                })
    }

}
