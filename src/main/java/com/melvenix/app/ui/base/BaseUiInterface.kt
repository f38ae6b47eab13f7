package com.melvenix.app.ui.base

import android.app.Dialog
import android.content.Context

interface BaseUiInterface {
    fun getTargetContext():Context
    fun splashGoLogin(){}
    fun showUnknownException()
    fun showNetworkException()
    /**
     * Returns the shown Dialog; "loading" applies when callers omit msg.
     */
    fun showLoadingDialog(msg:String = "loading"):Dialog
    fun showLoadingComplete()
    fun showDataException(msg:String)
    fun dismissLoadingDialog()
    fun showOthersPlaceLoginAndStartLoginActivity()
}
