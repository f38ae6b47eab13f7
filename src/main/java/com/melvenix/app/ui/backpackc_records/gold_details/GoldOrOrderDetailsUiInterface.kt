/*
 * Callbacks through which the presenter reports gold-exchange and order-submission outcomes to the
 * screen.
 */
package com.melvenix.app.ui.backpackc_records.gold_details

import com.melvenix.app.ui.base.BaseUiInterface

interface GoldOrOrderDetailsUiInterface : BaseUiInterface {
    fun dollsChangeGoldSuccess()

    fun dollsChangeGoldFailed()

    fun orderSubmitSuccess()

    fun orderSubmitFiled()
}
