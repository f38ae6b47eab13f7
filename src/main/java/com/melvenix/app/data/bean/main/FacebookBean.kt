package com.melvenix.app.data.bean.main

/**
 * Sent as the JSON payload of a Facebook login.
 */
data class FacebookBean(
    val facebook_id: String,
    val nickname: String?,
    val avatar: String?
)
