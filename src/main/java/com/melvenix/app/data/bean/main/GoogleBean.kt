package com.melvenix.app.data.bean.main

/**
 * Sent as the JSON payload of a Google login.
 */
data class GoogleBean(
    val google_id: String,
    val nickname: String?,
    val email: String?,
    val avatar: String?
)
