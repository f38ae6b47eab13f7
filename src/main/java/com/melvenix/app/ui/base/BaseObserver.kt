package com.melvenix.app.ui.base

import android.util.Log

import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.repository.ResponseCode

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.IOException

import retrofit2.HttpException

/**
 * Sorts every reply: success goes to onSuccess, an expired token to the login path and any other
 * code to onDataFailure; transport errors go to onError.
 * @param isSplashOrLogin true on the splash and login screens, where an expired token goes straight
 * to login instead of showing the signed-in-elsewhere dialog.
 */
abstract class BaseObserver<T : BaseResponse<*>>(private val ui: BaseUiInterface, private val isSplashOrLogin: Boolean = false) : Observer<T> {

    abstract fun onSuccess(date: T)

    /**
     * A reply whose code is neither success nor an expired token; shows the server's message.
     */
    open fun onDataFailure(t: T) {
        ui.showDataException(t.msg ?: "")
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        when (t.code) {
            ResponseCode.RESULT_CODE_SUCCESS -> onSuccess(t)
            ResponseCode.RESULT_CODE_TOKEN_EXPIRED -> {
                if (isSplashOrLogin) {
                    ui.splashGoLogin()
                } else {
                    ui.showOthersPlaceLoginAndStartLoginActivity()
                }
            }
            else -> onDataFailure(t)
        }
    }

    override fun onError(e: Throwable?) {
        handleError(e, ui)
    }

    override fun onComplete() {
    }

    companion object {

        /**
         * Network and HTTP failures show the network message; anything else the unknown one.
         */
        fun handleError(e: Throwable?, ui: BaseUiInterface) {
            Log.w("BaseObserver", e)
            if (e is IOException || e is HttpException) {
                ui.showNetworkException()
            } else {
                ui.showUnknownException()
            }
        }
    }
}
