/*
 * Fetches the invite details through RetrofitSource and passes them to the UI. The request runs on
 * the IO scheduler and its result is delivered on the Android main thread, so showInviteInfo can
 * update views directly.
 */
package com.melvenix.app.ui.home_page.invite

import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.backpack.InviteFriendsInfo
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InviteFriendsPresenter(val ui: InviteFriendsUiInterface) : BasePresenter<InviteFriendsUiInterface>(ui) {


    fun getInviteInfo() {
        RetrofitSource.getInstance().getInviteFriendsInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseResponse<InviteFriendsInfo.InviteFriendsDetails>>(ui, false) {
                    // Only the response's data field reaches the UI; errors are left to
                    // BaseObserver, since no other callback is overridden here.
                    override fun onSuccess(date: BaseResponse<InviteFriendsInfo.InviteFriendsDetails>) {
                        ui.showInviteInfo(date.data)
                    }
                })
    }


}
