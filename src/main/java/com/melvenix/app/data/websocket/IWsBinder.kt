/*
 * Declares what a bound client may do with the WebSocket service: connect, send typed requests,
 * register response and reconnect callbacks, and clear callbacks.
 */
package com.melvenix.app.data.websocket

import com.melvenix.app.data.bean.websocket.WsRequest
import com.melvenix.app.data.bean.websocket.WsResponse

interface IWsBinder {
    fun startConnectWebSocket(success: () -> Unit)

    fun reisterReconnectSuccess(body: (() -> Unit)?)

    fun clearAllCallbacks()

    fun clearRoomCallbacks()

    fun <T : WsRequest> sendWsMessage(obj: T)

    fun <T : WsResponse> registerStringCallback(type: String, callback: (T) -> Unit)
}
