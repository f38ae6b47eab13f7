/*
 * Maps each login platform to the status string sent to the server.
 */
package com.melvenix.app.ui.login

enum class ThirdLoginPlatform(val status: String) {
    PLATFORM_SINA("sina"),
    PLATFORM_QQ("qq"),
    PLATFORM_WECHAT("wechat"),
    GOOGLE("google"),
    FACEBOOK("facebook")
}
