/*
 * Callbacks the presenter uses to report auto-login outcome to the screen.
 */
package com.melvenix.app.ui.splash

import com.melvenix.app.data.bean.user.UserInfo
import com.melvenix.app.ui.base.BaseUiInterface

interface SplashUiInterface:BaseUiInterface {
    fun autoLoginSuccess(userInfo: UserInfo)

    fun autoLoginFailed()
}
