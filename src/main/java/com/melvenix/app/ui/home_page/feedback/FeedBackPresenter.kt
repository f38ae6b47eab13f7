/*
 * Sends the two form submissions to the server through RetrofitSource and maps each outcome to one
 * FeedBackUiInterface callback. Each request runs on the io scheduler and delivers on the main
 * thread, so the callbacks may touch views. Both onError and onDataFailure call super before
 * reporting failure, so BaseObserver's own handling still runs.
 */
package com.melvenix.app.ui.home_page.feedback

import android.util.Log
import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.backpack.InputMessage
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FeedBackPresenter(val ui: FeedBackUiInterface) : BasePresenter<FeedBackUiInterface>(ui) {
    val TAG = this.javaClass.simpleName
    fun seedBack(content: String) {
        RetrofitSource.getInstance().feedBack(content)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseResponse<String>>(ui, false) {
                // Apart from this log line, the response data is not used.
                override fun onSuccess(date: BaseResponse<String>) {
                    Log.d(TAG, date.data)
                    ui.feedBackSuccess()
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    ui.feedBackFailed()
                }

                override fun onDataFailure(t: BaseResponse<String>) {
                    super.onDataFailure(t)
                    ui.feedBackFailed()
                }
            })
    }

    fun postInviteNum(num : String){
        RetrofitSource.getInstance().postInviteNum(num)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseResponse<InputMessage>>(ui, false) {
                override fun onSuccess(date: BaseResponse<InputMessage>) {
                    // Stores the returned coin amount only when it is non-null, so a success
                    // without coin leaves the saved amount unchanged. The UI is told of success
                    // either way.
                    date.data.coin?.run {
                        LocalDateManager.getInstance().saveMoney(this)
                    }
                    ui.postInviteNumSuccess()
                }

                override fun onDataFailure(t: BaseResponse<InputMessage>) {
                    super.onDataFailure(t)
                    ui.postInviteNumFailed()
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    ui.postInviteNumFailed()
                }
            })
    }
}
