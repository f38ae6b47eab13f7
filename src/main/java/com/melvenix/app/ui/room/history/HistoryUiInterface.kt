/*
 * Screen callbacks: the presenter passes page 1 to the first method and later pages to the second.
 */
package com.melvenix.app.ui.room.history

import com.melvenix.app.data.bean.history.HistoryInfo
import com.melvenix.app.ui.base.BaseUiInterface

interface HistoryUiInterface:BaseUiInterface {

    fun showPlayListInfo(info: HistoryInfo.HistoryDetails)

    fun showPlayListMoreInfo(info: HistoryInfo.HistoryDetails)
}
