/*
 * Callbacks through which StatePresenter hands the screen the reason list and the outcome of a
 * post.
 */
package com.melvenix.app.ui.room.state

import com.melvenix.app.data.bean.room.ComplainItem
import com.melvenix.app.ui.base.BaseUiInterface

interface StateUiInterface : BaseUiInterface {
    fun showStateList(infos: MutableList<ComplainItem>)
    fun showComplainPostSuccess()
    fun showComplainPostFailed()
}
