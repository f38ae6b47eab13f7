/*
 * The screen implements this callback so the presenter can hand it the first page of cost history.
 */
package com.melvenix.app.ui.home_page.recharge.recharge_history

import com.melvenix.app.data.bean.history.CostHistory
import com.melvenix.app.ui.base.BaseUiInterface

interface CostHistoryUiInterface : BaseUiInterface {
    fun showFristCostHistory(infos: MutableList<CostHistory>?)
}
