package com.melvenix.app.data.bean.websocket.pushCoins

import com.melvenix.app.data.bean.websocket.WsRequest

//绑定用户uid请求
data class PushCoinBindUid(
	val cmd: String,
	val uid: String) : WsRequest
