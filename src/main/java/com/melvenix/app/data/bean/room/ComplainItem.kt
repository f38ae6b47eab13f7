package com.melvenix.app.data.bean.room

/**
 * Description: 投诉项
 */
data class ComplainItem(
        val complain_id: String?,
        val content: String?
)
