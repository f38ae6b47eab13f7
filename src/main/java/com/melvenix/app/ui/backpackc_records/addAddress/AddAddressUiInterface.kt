/*
 * Receives AddAddressPresenter's main-thread results: the fetched list, possibly null, and a
 * deleted row's index.
 */
package com.melvenix.app.ui.backpackc_records.addAddress

import com.melvenix.app.data.bean.address.AddressBean
import com.melvenix.app.ui.base.BaseUiInterface

interface AddAddressUiInterface : BaseUiInterface {

    fun getAllAddress(data: List<AddressBean>?)

    fun deleteSuccess(postion: Int)
}
