/*
 * Bundles avatar, id, nickname and play URL, each of which may be null.
 */
package com.melvenix.app.data.bean.websocket.catch_doll

data class WsOtherInfo(
    val avatar: String?,
    val id: String?,
    val nickname: String?,
    val play_url: String?
)
