/*
 * Runs two RetrofitSource requests for the complaint screen, fetching the reason list and posting
 * a chosen complaint. Each runs on the io scheduler and reports back to StateUiInterface on the
 * main thread. BaseObserver handles the shared response outcomes. The list is forwarded only when
 * data is non-null. For posts, both a data failure and a transport error run the base handling
 * first, then showComplainPostFailed, so the screen can re-enable submit.
 */
package com.melvenix.app.ui.room.state

import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.room.ComplainItem
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class StatePresenter(val ui: StateUiInterface) : BasePresenter<StateUiInterface>(ui) {
    fun getStateList() {
        RetrofitSource.getInstance().getComplainList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<BaseResponse<MutableList<ComplainItem>>>(ui, false) {
            override fun onSuccess(date: BaseResponse<MutableList<ComplainItem>>) {
                // A response with null data shows nothing, and the list stays unbound.
                date.data?.let {
                    ui.showStateList(it)
                }
            }
        })
    }

    /**
     * play_id receives the history item's game_id from the activity.
     */
    fun complainPost(complainId: String, complainValue: String, play_id: String) {
        RetrofitSource.getInstance().complainPost(complainId, complainValue, play_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<BaseResponse<String>>(ui, false) {
            override fun onSuccess(date: BaseResponse<String>) {
                ui.showComplainPostSuccess()
            }

            override fun onDataFailure(t: BaseResponse<String>) {
                // The base handling runs before the UI is told, for both failure paths.
                super.onDataFailure(t)
                ui.showComplainPostFailed()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                ui.showComplainPostFailed()
            }
        })
    }
}
