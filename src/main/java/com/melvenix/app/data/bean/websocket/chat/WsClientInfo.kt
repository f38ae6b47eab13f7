/*
 * Groups two data classes: a WsResponse holding counts and an optional list of per-client records,
 * and the record type itself.
 */
package com.melvenix.app.data.bean.websocket.chat

import com.melvenix.app.data.bean.websocket.WsResponse

class WsClientInfo {
    /**
     * Only all_num is non-null, and client_list may be null rather than empty.
     */
    data class WsClientDetails(
        val all_num: Int,
        val client_list: List<WsClientPerson>?,
        val type: String?,
        val viewer_num: Int?
    ) : WsResponse

    data class WsClientPerson(
        val avatar: String?,
        val client_id: String?,
        val client_name: String?,
        val levelid: Int?,
        val msged: Boolean?,
        val room_id: String?,
        val time: Long?,
        val user_id: String?,
        val vip: Int?
    )
}
