package com.melvenix.app.data.bean.websocket.catch_doll

import com.melvenix.app.data.bean.websocket.WsRequest

/**
 * 移动 发送
 */
data class WsGameMove(
        val cmd: String,
        var direction :Int
) : WsRequest
