/*
 * WsResponse whose type and content may both be null.
 */
package com.melvenix.app.data.bean.websocket.chat

import com.melvenix.app.data.bean.websocket.WsResponse

data class WsSystemMsg(
    val type: String?,
    val content: String?
) : WsResponse
