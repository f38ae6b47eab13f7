/*
 * String keys for the login and chat socket: the JSON field naming a message's type and the values
 * the service routes on.
 */
package com.melvenix.app.data.websocket.login_chat

class LoginAndChatConsts {
    companion object {
        val FILTER_TYPE = "type"
        val TYPE_SYSTEM_MSG = "sysmsg"
        val TYPE_CLIENT_LIST = "onLineClient"
        val TYPE_LOGIN_INFO = "login"
        val TYPE_SEND_PUB_MSG = "SendPubMsg"
        val TYPE_DANMU_MSG = "game_result"
        val TYPE_ROOM_DANMU_MSG = "room_danmu"
        val TYPE_MAIN_DANMU_MSG = "main_danmu"
    }
}
