/*
 * Fetches main-screen data over the network and hands it on. Each method builds an RxJava chain
 * from the RetrofitSource singleton, runs the request on the io scheduler and delivers the result
 * on the Android main thread through a BaseObserver built with the ui and false. Banner and
 * machine-list results go straight to the MainUiInterface callbacks, while invite-friends details
 * are only stored through SharePreferenceHelper. The methods share no state, so they can be called
 * in any order.
 */
package com.melvenix.app.ui.main

import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.backpack.InviteFriendsInfo
import com.melvenix.app.data.bean.main.BannerBean
import com.melvenix.app.data.bean.main.ToyMachineBean
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.data.sharepreferences.SharePreferenceHelper
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainPresenter(val ui: MainUiInterface) : BasePresenter<MainUiInterface>(ui) {
    fun getBannerList() {
        RetrofitSource.getInstance()
            .getBannerList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseResponse<List<BannerBean>>>(ui, false) {
                override fun onSuccess(date: BaseResponse<List<BannerBean>>) {
                    ui.getBannerList(date.data)
                }
            })
    }

    /**
     * page is passed unchanged to getDollMachineList, and each successful call makes its own
     * getToyMachineList callback with that page's data.
     */
    fun getToyMachineList(page: Int) {
        RetrofitSource.getInstance()
            .getDollMachineList(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseResponse<ToyMachineBean.ToyMachineBeanInfo>>(ui, false) {
                override fun onSuccess(date: BaseResponse<ToyMachineBean.ToyMachineBeanInfo>) {
                    ui.getToyMachineList(date.data)
                }

            })
    }

    fun getInviteInfo() {
        RetrofitSource.getInstance()
            .getInviteFriendsInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<BaseResponse<InviteFriendsInfo.InviteFriendsDetails>>(ui, false) {
                override fun onSuccess(date: BaseResponse<InviteFriendsInfo.InviteFriendsDetails>) {
                    // The result is only persisted here; no MainUiInterface method is called for
                    // it.
                    SharePreferenceHelper.setInviteInfo(date.data)
                }

            })
    }
}
