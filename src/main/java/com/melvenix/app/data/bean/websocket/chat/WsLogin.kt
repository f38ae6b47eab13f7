/*
 * Outgoing WsRequest that pairs a method string with a required user id.
 */
package com.melvenix.app.data.bean.websocket.chat

import com.melvenix.app.data.bean.websocket.WsRequest

data class WsLogin(val _method_: String, val user_id: String) : WsRequest
