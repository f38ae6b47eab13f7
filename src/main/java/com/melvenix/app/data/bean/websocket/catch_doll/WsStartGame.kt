package com.melvenix.app.data.bean.websocket.catch_doll

import com.melvenix.app.data.bean.websocket.WsRequest

/**
 * 游戏开始
 */
data class WsStartGame(val cmd: String): WsRequest
