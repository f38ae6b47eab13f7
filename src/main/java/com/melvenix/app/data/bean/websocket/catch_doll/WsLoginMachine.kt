/*
 * Outgoing WsRequest with fixed cmd and uid; tuibi_id and sign stay mutable after construction.
 */
package com.melvenix.app.data.bean.websocket.catch_doll

import com.melvenix.app.data.bean.websocket.WsRequest

data class WsLoginMachine(
        val cmd: String,
        val uid: String,
        var tuibi_id :String,
        var sign :String
        ):WsRequest
