package com.melvenix.app.data.bean.websocket.pushCoins

import com.melvenix.app.data.bean.websocket.WsRequest

//推币操作请求数据
data class PushCoin(val cmd: String = "betin",
					var num: String) : WsRequest
