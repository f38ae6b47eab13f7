/*
 * Nullable data holders for a paged system-message listing; total_cnt and page are Strings while
 * size and page_cnt are Ints.
 */
package com.melvenix.app.data.bean.backpack

class SystemMessage {
    // 系统类消息展示
    data class SystemMessageInfo(
        val total_cnt: String?,
        val page: String?,
        val size: Int?,
        val page_cnt: Int?,
        val list: MutableList<SystemMsgItem>?,
    )

    /**
     * Every field, is_read included, is a nullable String, so readers check for null before
     * comparing values.
     */
    data class SystemMsgItem(
        val message_id: String?,
        val icon: String?,
        val uid: String?,
        val title: String?,
        val content: String?,
        val create_at: String?,
        val is_read: String?,
    )
}
