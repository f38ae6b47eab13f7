/*
 * Holds WeChat payment request fields for Gson; the JSON key "package" maps to pack because
 * package is a Kotlin keyword.
 */
package com.melvenix.app.data.bean.recharge

import com.google.gson.annotations.SerializedName

data class WechatOrder(
    val appid: String?,
    val noncestr: String?,
    @SerializedName("package")
    val pack: String?,
    val partnerid: String?,
    val prepayid: String?,
    val sign: String?,
    val timestamp: String?
)
