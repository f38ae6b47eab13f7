/*
 * Holds an array of YSFProperties pairs; the generated equals and hashCode compare that array by
 * reference, not by its contents.
 */
package com.melvenix.app.data.bean.customerService

data class YSFInfo(
    val data: Array<YSFProperties>
)
