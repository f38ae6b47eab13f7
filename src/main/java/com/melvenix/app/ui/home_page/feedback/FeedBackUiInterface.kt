/*
 * Callbacks the presenter calls on the main thread, one success and one failure per request.
 */
package com.melvenix.app.ui.home_page.feedback

import com.melvenix.app.ui.base.BaseUiInterface

interface FeedBackUiInterface : BaseUiInterface{
    fun feedBackFailed()
    fun feedBackSuccess()

    fun postInviteNumFailed()
    fun postInviteNumSuccess()
}
