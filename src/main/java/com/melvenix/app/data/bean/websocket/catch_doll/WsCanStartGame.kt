package com.melvenix.app.data.bean.websocket.catch_doll

import com.melvenix.app.data.bean.websocket.WsResponse

/**
 * 是否可以开始 Game 通知
 */
data class WsCanStartGame(
        val cmd: String?,
        val time_out: Int?,
        val rtmp: String?
)  : WsResponse
