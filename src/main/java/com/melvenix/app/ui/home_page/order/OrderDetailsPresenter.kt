package com.melvenix.app.ui.home_page.order

import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.order.OrderInfo
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OrderDetailsPresenter(val ui: OrderDetailsUiInterface) : BasePresenter<OrderDetailsUiInterface>(ui) {

    /**
     * Fetches the page on the io scheduler and delivers it on the main thread. Page 1 is handed
     * to showOrderList and any later page to showMoreList.
     */
    fun getOrderList(page: Int) {
        RetrofitSource.getInstance()
            .getOrderList(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseResponse<OrderInfo.Order>>(ui, false) {
                // date is the whole response; only its data payload reaches the UI.
                override fun onSuccess(date: BaseResponse<OrderInfo.Order>) {
                    if (page == 1) ui.showOrderList(date.data) else ui.showMoreList(date.data)
                }
            })
    }
}
