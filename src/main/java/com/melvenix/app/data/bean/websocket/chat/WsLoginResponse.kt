/*
 * Reply data implementing WsResponse; type is its only field that cannot be null.
 */
package com.melvenix.app.data.bean.websocket.chat

import com.melvenix.app.data.bean.websocket.WsResponse

data class WsLoginResponse(
    val client_id: String?,
    val client_name: String?,
    val type: String,
    val user_id: String?
) : WsResponse
