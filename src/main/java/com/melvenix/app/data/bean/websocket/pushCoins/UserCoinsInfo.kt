package com.melvenix.app.data.bean.websocket.pushCoins

import com.melvenix.app.data.bean.websocket.WsResponse

//主动获取角色信息
data class UserCoinsInfo(val cmd: String = "user_icon",
						 val data: UserCoins?) : WsResponse
