/*
 * Callbacks that MainPresenter calls on the main thread with the data from a successful banner or
 * machine-list request.
 */
package com.melvenix.app.ui.main

import com.melvenix.app.data.bean.main.BannerBean
import com.melvenix.app.data.bean.main.ToyMachineBean
import com.melvenix.app.ui.base.BaseUiInterface

interface MainUiInterface : BaseUiInterface {
    fun getBannerList(banners: List<BannerBean>)
    fun getToyMachineList(lists: ToyMachineBean.ToyMachineBeanInfo)
}
