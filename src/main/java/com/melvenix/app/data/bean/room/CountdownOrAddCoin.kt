/*
 * A websocket response holding a command string and an optional integer payload.
 */
package com.melvenix.app.data.bean.room

import com.melvenix.app.data.bean.websocket.WsResponse

data class CountdownOrAddCoin(
        val cmd: String,
        val data: Int?
) : WsResponse
