/*
 * Callbacks a recharge screen implements to get the options list, each payment outcome, and the
 * confirmed Google purchase token.
 */
package com.melvenix.app.ui.home_page.recharge

import com.melvenix.app.data.bean.recharge.RechargeInfo
import com.melvenix.app.ui.base.BaseUiInterface

interface RechargUiInterface : BaseUiInterface {

    fun showRechargeList(list: List<RechargeInfo.RechargeItem>)

    fun rechargeSuccess(coin: Int)

    fun rechargeCancel()

    fun rechargeLoading()

    fun rechargeFailed(status: String)

    fun googlePaySuccess(token: String)

}
