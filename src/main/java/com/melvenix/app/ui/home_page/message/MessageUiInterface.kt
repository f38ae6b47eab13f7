/*
 * Callbacks MessagePresenter uses: one for the first page of system messages, one for each later
 * page appended to it.
 */
package com.melvenix.app.ui.home_page.message

import com.melvenix.app.data.bean.backpack.SystemMessage
import com.melvenix.app.ui.base.BaseUiInterface

interface MessageUiInterface : BaseUiInterface {
	fun showFisrtPageMessage(info: SystemMessage.SystemMessageInfo)
	fun showMorePageMessage(info: SystemMessage.SystemMessageInfo)
}
