/*
 * Pairs a _method_ name with msg text as an outgoing WsRequest.
 */
package com.melvenix.app.data.bean.websocket

data class WsPong(
        val _method_ :String,
        val msg : String
) : WsRequest
