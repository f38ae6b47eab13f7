package com.melvenix.app.data.bean.websocket.catch_doll

import com.melvenix.app.data.bean.websocket.WsResponse

/**
 * 进入游戏时 返回 游戏状态
 */
data class WsGameState (
        val cmd: String?,
        val data: Int,
        val user:Player?
) : WsResponse
