/*
 * A player's nullable avatar, id and nickname, embedded as WsGameState's user field.
 */
package com.melvenix.app.data.bean.websocket.catch_doll

data class Player (
        val avatar: String?,
        val id: String?,
        val nickname: String?
)
