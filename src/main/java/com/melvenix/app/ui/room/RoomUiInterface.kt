package com.melvenix.app.ui.room

import com.melvenix.app.data.bean.room.MachineInfo
import com.melvenix.app.ui.base.BaseUiInterface

interface RoomUiInterface : BaseUiInterface {

    /**
     * Receives the machine's toy and finished games from RoomPresenter.getMachineInfo.
     */
    fun showMachineInfo(info: MachineInfo.MachineDetails)
}
