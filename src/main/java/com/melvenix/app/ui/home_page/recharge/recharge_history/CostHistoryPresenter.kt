/*
 * Fetches one page of cost history through RetrofitSource on the io scheduler and delivers it on
 * the Android main thread, so the UI callback can touch views. Only a page-1 result reaches the
 * UI, through showFristCostHistory. Successful responses for other pages are dropped.
 */
package com.melvenix.app.ui.home_page.recharge.recharge_history

import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.history.CostHistory
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CostHistoryPresenter(val ui:CostHistoryUiInterface):BasePresenter<CostHistoryUiInterface>(ui) {

    fun getCostHistoryList(page:Int){
        RetrofitSource.getInstance().getCostHistory(page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object :BaseObserver<BaseResponse<MutableList<CostHistory>>>(ui,false){
                    override fun onSuccess(date: BaseResponse<MutableList<CostHistory>>) {
                        // date.data is passed on even if null, and the UI treats null the same as
                        // an empty list.
                        if(page==1){
                            ui.showFristCostHistory(date.data)
                        }
                    }
                })

    }
}
