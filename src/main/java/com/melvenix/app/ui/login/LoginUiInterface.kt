/*
 * Callbacks through which the presenter reports a third-party login outcome.
 */
package com.melvenix.app.ui.login

import com.melvenix.app.data.bean.user.UserInfo
import com.melvenix.app.ui.base.BaseUiInterface

interface LoginUiInterface:BaseUiInterface {

    fun loginSuccess(userInfo: UserInfo)

    fun loginFailed()
}
