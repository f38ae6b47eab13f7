package com.melvenix.app.data.bean.websocket.pushCoins

import com.melvenix.app.data.bean.websocket.WsResponse

//下局等待提醒
data class WsGameAlert(val cmd: String?,
					   val data: String?,
					   val machine_id: String?,
					   val code: String?) : WsResponse
