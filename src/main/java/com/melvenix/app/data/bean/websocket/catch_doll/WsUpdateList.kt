/*
 * Incoming WsResponse with a required command, an optional integer and a machine id.
 */
package com.melvenix.app.data.bean.websocket.catch_doll

import com.melvenix.app.data.bean.websocket.WsResponse

data class WsUpdateList(
    val cmd: String,
    val data: Int?,
    val machine_id: String?
) : WsResponse
