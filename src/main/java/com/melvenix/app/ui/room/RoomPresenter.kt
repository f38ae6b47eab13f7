package com.melvenix.app.ui.room

import com.melvenix.app.data.bean.BaseResponse
import com.melvenix.app.data.bean.room.MachineInfo
import com.melvenix.app.data.repository.RetrofitSource
import com.melvenix.app.ui.base.BaseObserver
import com.melvenix.app.ui.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RoomPresenter(val ui:RoomUiInterface):BasePresenter<RoomUiInterface>(ui) {
    fun getMachineInfo(machineId:String) {
        // The request runs on an io thread and its result arrives on the main thread, where the
        // details go to the room.
        RetrofitSource.getInstance()
                .getMachineInfo(machineId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseResponse<MachineInfo.MachineDetails>>(ui, false) {
                    override fun onSuccess(date: BaseResponse<MachineInfo.MachineDetails>) {
                        ui.showMachineInfo(date.data)
                    }

                })
    }
}
