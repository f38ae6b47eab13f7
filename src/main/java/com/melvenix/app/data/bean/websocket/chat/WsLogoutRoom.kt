/*
 * WsRequest data with method and room_id; only room_id is reassignable.
 */
package com.melvenix.app.data.bean.websocket.chat

import com.melvenix.app.data.bean.websocket.WsRequest

data class WsLogoutRoom(
    val _method_: String,
    var room_id: String
) : WsRequest
