/*
 * Loads one page of a user's play history on an IO thread and delivers it on the main thread to
 * the screen.
 */
package com.melvenix.app.ui.room.history

import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.history.HistoryInfo
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HistoryPresenter(val ui: HistoryUiInterface):BasePresenter<HistoryUiInterface>(ui) {

    fun getHistoryList(userId:String,page:Int){
        RetrofitSource.getInstance().getPlayList(userId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :BaseObserver<BaseResponse<HistoryInfo.HistoryDetails>>(ui,false){
                    override fun onSuccess(date: BaseResponse<HistoryInfo.HistoryDetails>) {
                        // Page 1 goes to showPlayListInfo, which builds the list; any other page
                        // goes to showPlayListMoreInfo, which appends, so page 1 must be requested
                        // first.
                        if (page==1){
                            ui.showPlayListInfo(date.data)
                        }else{
                            ui.showPlayListMoreInfo(date.data)
                        }

                    }
                })
    }
}
