package com.melvenix.app.data.bean.websocket.catch_doll

import com.melvenix.app.data.bean.websocket.WsRequest

/**
 * 抓取 发送
 */
data class WsGameCatch(
        val cmd: String
) : WsRequest
