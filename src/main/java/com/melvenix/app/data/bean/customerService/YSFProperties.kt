/*
 * One key/value pair with both sides nullable, carried as an element of the data array in YSFInfo.
 */
package com.melvenix.app.data.bean.customerService

data class YSFProperties(
    val key: String?,
    val value: String?
)
