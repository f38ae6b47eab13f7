/*
 * Callbacks the presenter uses to deliver page 1, which replaces the list, or a later page, which
 * is appended.
 */
package com.melvenix.app.ui.backpackc_records

import com.melvenix.app.data.bean.backpack.BackPackInfo
import com.melvenix.app.ui.base.BaseUiInterface

interface BackPackRecordsUiInterface : BaseUiInterface {

    fun getFirstDollDetails(info:BackPackInfo.BackPackDetails)
    fun getMoreDollDetails(info:BackPackInfo.BackPackDetails)

}
