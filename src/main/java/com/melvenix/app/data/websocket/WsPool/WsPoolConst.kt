/*
 * Holds the integer keys WsPool uses to index its request map, plus the command and method strings
 * placed in those requests. Each key must stay unique, because a duplicate would make two request
 * types share one map slot.
 */
package com.melvenix.app.data.websocket.WsPool

class WsPoolConst {
    companion object {

        /**
         * 对象池 Key
         */
        val KEY_LOGIN_MACHINE = 1
        val KEY_HEART_BET = 2
        val KEY_START_GAME = 3
        val KEY_GAME_MOVE = 4
        val KEY_GAME_CATCH = 5
        val KEY_LOGIN_CHAT = 6
        val KEY_LOGIN_ROOM = 7
        val KEY_LOGOUT_ROOM = 8
        val KEY_SEND_MSG = 9
        val KEY_PUSH_COIN_BIND_UID = 10
        val KEY_PUSH_COIN = 11

        val CMD_LOGIN_MACHINE = "login"
        val LOGOUT = "logout"
        /**
         * Appended last to the machine login text before WsPool hashes it into sign.
         */
        val SIGN_END = "mlb"


        /**
         * 客户端服务端通讯参数
         */
        val BIND_UID = "BindUid"
        val SEND_MSG = "SendPubMsg"
        val ACTION_CATCH = "catch"
        val ACTION_MOVE = "move"
        val ACTION_START_GAME = "start_game"
        val PUSH_COINS_PUSH = "bind"
        val PUSH_COINS = "betin"


    }
}
