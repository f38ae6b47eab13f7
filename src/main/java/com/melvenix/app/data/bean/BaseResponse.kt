package com.melvenix.app.data.bean

/**
 * Every REST reply: code is compared with ResponseCode, msg explains a failure and data carries the
 * payload.
 */
data class BaseResponse<T>(
    val code: Int,
    val msg: String?,
    val data: T
)
