/*
 * Save outcome callbacks, shared by the create and update requests.
 */
package com.melvenix.app.ui.backpackc_records.create_address

import com.melvenix.app.ui.base.BaseUiInterface

interface CreateAddressUiInterface : BaseUiInterface {

    fun createAddressFailed()

    fun createAddressSuccess()
}
