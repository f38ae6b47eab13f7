/*
 * Loads one page of system messages per call, running the request on the IO scheduler and
 * delivering the result on the main thread. The page number decides which UI callback receives it.
 */
package com.melvenix.app.ui.home_page.message

import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.backpack.SystemMessage
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MessagePresenter(val ui: MessageUiInterface) : BasePresenter<MessageUiInterface>(
	ui) {




	fun getAllSystemMessage(page: Int) {
		RetrofitSource
			   .getInstance()
			   .getAllSystemMessage(page)
			   .subscribeOn(Schedulers.io())
			   .observeOn(AndroidSchedulers.mainThread())
			   .subscribe(object :
							 BaseObserver<BaseResponse<SystemMessage.SystemMessageInfo>>(ui, false) {
				   override fun onSuccess(date: BaseResponse<SystemMessage.SystemMessageInfo>) {
					   // Page 1 starts the list through showFisrtPageMessage; any other page, for
					   // example 2, is appended through showMorePageMessage.
					   if (page == 1)
						   ui.showFisrtPageMessage(date.data)
					   else
						   ui.showMorePageMessage(date.data)
				   }
			   })
	}


}
