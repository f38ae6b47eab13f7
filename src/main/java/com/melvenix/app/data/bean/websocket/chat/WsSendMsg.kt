/*
 * WsRequest data with method, sender name and content; content is reassignable.
 */
package com.melvenix.app.data.bean.websocket.chat

import com.melvenix.app.data.bean.websocket.WsRequest

data class WsSendMsg(
    val _method_: String,
    val client_name: String,
    var content: String
) : WsRequest
