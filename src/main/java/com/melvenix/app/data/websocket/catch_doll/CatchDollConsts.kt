/*
 * String keys for the catch-doll socket: the JSON field that names a message's type, and the type
 * values the service matches to route each message to its parser and callback.
 */
package com.melvenix.app.data.websocket.catch_doll

class CatchDollConsts {
    companion object {
        val FILTER_TYPE_CMD = "cmd"
        //游戏状态变化（开始，结束，抓取，抓取成功等等）
        val TYPE_GAME_STATUS = "game_state"
        //游戏开始 的前提检测条件
        val TYPE_GAME_CAN_START = "start_game"
        //绑定ui
        val TYPE_GAME_BIND = "bind"
        //报错
        val TYPE_GAME_ALERT = "alert"
        //主页面需要的那些个娃娃的列表信息
        val TYPE_GAME_MAIN_LIST = "list_game_state"
        //用户金币余额发送改变
        val TYPE_USER_INFO = "user_coin"
        //倒计时
        val TYPE_COUNTDOWN_TIME = "logout_time"
        //增加提币倒计时
        val TYPE_ADD_COIN = "add_coin"
    }
}
