/*
 * Fetches one page of the item list on the IO scheduler and delivers the result on the Android
 * main thread. The page number that was requested decides which UI callback receives the data. The
 * presenter keeps no state between calls, so the activity's isLoadingMore guard is what stops
 * overlapping next-page requests.
 */
package com.melvenix.app.ui.backpackc_records

import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.backpack.BackPackInfo
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BackPackRecordsPresenter(val ui:BackPackRecordsUiInterface):BasePresenter<BackPackRecordsUiInterface>(ui) {

    fun getDollList(page:Int){
        // Responses are routed by the page they answer. Page 1 replaces the list, and any other
        // page appends to it.
        RetrofitSource.getInstance().getAllDollList(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :BaseObserver<BaseResponse<BackPackInfo.BackPackDetails>>(ui,false){
                    // date.data goes to the UI as it is, and the activity reads its list, page and
                    // page_cnt.
                    override fun onSuccess(date: BaseResponse<BackPackInfo.BackPackDetails>) {
                        if (page==1){
                            ui.getFirstDollDetails(date.data)
                        }else{
                            ui.getMoreDollDetails(date.data)
                        }
                    }

                })

    }

}
