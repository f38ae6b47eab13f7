/*
 * Request data implementing WsRequest with method, room, user details and token; only room_id is
 * reassignable.
 */
package com.melvenix.app.data.bean.websocket.chat

import com.melvenix.app.data.bean.websocket.WsRequest

data class WsLoginRoom(
    val _method_: String,
    var room_id: String,
    val user_name: String,
    val user_id: String,
    val avatar: String,
    val token: String
) : WsRequest
