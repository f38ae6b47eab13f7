/*
 * WsResponse with a message's sender, avatar, content and time, all nullable.
 */
package com.melvenix.app.data.bean.websocket.chat

import com.melvenix.app.data.bean.websocket.WsResponse

/**
 * Only type is non-null, so callers must handle any other field being absent.
 */
data class WsSendMsgResponse(
    val avatar: String?,
    val content: String?,
    val from_client_name: String?,
    val from_user_id: String?,
    val time: String?,
    val type: String
) : WsResponse
