package com.melvenix.app.data.bean.main

/**
 * Notification fields of a push message; h5url and machine are only needed by their own actions.
 */
data class PushAction(
    val title: String?,
    val msg: String?,
    val h5url: String?,
    val machine: PushCoinManchine?
)
