/*
 * Keeps one reusable request object per kind of socket message for the machine, chat and coin-push
 * channels, stored in a map keyed by the WsPoolConst keys. initPool fills the map from a UserInfo:
 * user fields are set once, and per-call fields start blank or zero. Each new* method goes through
 * checkIsNullable, which builds the map from the stored user info on first use. It then fetches
 * the object by key and overwrites only the fields that change per call. The same instance comes
 * back every time, so a later call changes objects that earlier callers still hold; send each
 * object before building the next one of that kind.
 */
package com.melvenix.app.data.websocket.WsPool

import android.util.Log

import com.melvenix.app.data.bean.user.UserInfo
import com.melvenix.app.data.bean.websocket.WsPong
import com.melvenix.app.data.bean.websocket.WsRequest
import com.melvenix.app.data.bean.websocket.catch_doll.WsGameCatch
import com.melvenix.app.data.bean.websocket.catch_doll.WsGameMove
import com.melvenix.app.data.bean.websocket.catch_doll.WsLoginMachine
import com.melvenix.app.data.bean.websocket.catch_doll.WsStartGame
import com.melvenix.app.data.bean.websocket.chat.WsLogin
import com.melvenix.app.data.bean.websocket.chat.WsLoginRoom
import com.melvenix.app.data.bean.websocket.chat.WsLogoutRoom
import com.melvenix.app.data.bean.websocket.chat.WsSendMsg
import com.melvenix.app.data.bean.websocket.pushCoins.PushCoin
import com.melvenix.app.data.bean.websocket.pushCoins.PushCoinBindUid
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.ACTION_CATCH
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.ACTION_MOVE
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.ACTION_START_GAME
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.BIND_UID
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.CMD_LOGIN_MACHINE
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.KEY_GAME_CATCH
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.KEY_GAME_MOVE
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.KEY_HEART_BET
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.KEY_LOGIN_CHAT
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.KEY_LOGIN_MACHINE
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.KEY_LOGIN_ROOM
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.KEY_LOGOUT_ROOM
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.KEY_PUSH_COIN
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.KEY_PUSH_COIN_BIND_UID
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.KEY_SEND_MSG
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.KEY_START_GAME
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.LOGOUT
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.PUSH_COINS_PUSH
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.SEND_MSG
import com.melvenix.app.data.websocket.WsPool.WsPoolConst.Companion.SIGN_END
import com.melvenix.app.utils.EncryptionUtils

class WsPool private constructor() {


    companion object {
        val TAG = "WsPool"

        /**
         * Null until initPool runs. Each key maps to the concrete type put there by initPool, and
         * get relies on that when it casts.
         */
        private var pool: MutableMap<Int, WsRequest>? = null


        /**
         * Replaces any existing map, so objects handed out before are no longer the ones reused.
         * The !! on nickname, avatar and token throws NullPointerException if any of them is null.
         */
        fun initPool(info: UserInfo) {

            Log.d(TAG, info.toString())

            pool = mutableMapOf()
            // The per-call fields tuibi_id, sign, room_id, content and direction are filled in
            // later by the matching new* method.
            pool?.put(
                KEY_LOGIN_MACHINE, WsLoginMachine(
                    cmd = CMD_LOGIN_MACHINE,
                    uid = info.uid,
                    tuibi_id = "",
                    sign = ""
                )
            )
            pool?.put(
                KEY_HEART_BET, WsPong(
                    _method_ = "pong",
                    msg = "heart bet!"
                )
            )
            pool?.put(
                KEY_START_GAME, WsStartGame(
                    cmd = ACTION_START_GAME
                )
            )
            pool?.put(
                KEY_GAME_MOVE, WsGameMove(
                    cmd = ACTION_MOVE,
                    direction = 0
                )
            )
            pool?.put(
                KEY_GAME_CATCH, WsGameCatch(
                    cmd = ACTION_CATCH
                )
            )
            pool?.put(
                KEY_LOGIN_CHAT, WsLogin(
                    _method_ = BIND_UID,
                    user_id = info.uid
                )
            )
            // _method_ reuses CMD_LOGIN_MACHINE, so room login sends the same "login" string as
            // the machine login cmd.
            pool?.put(
                KEY_LOGIN_ROOM, WsLoginRoom(
                    _method_ = CMD_LOGIN_MACHINE,
                    room_id = "",
                    user_name = info.nickname!!,
                    user_id = info.uid,
                    avatar = info.avatar!!,
                    token = info.token!!
                )
            )
            pool?.put(
                KEY_LOGOUT_ROOM, WsLogoutRoom(
                    _method_ = LOGOUT,
                    room_id = ""
                )
            )
            pool?.put(
                KEY_SEND_MSG, WsSendMsg(
                    _method_ = SEND_MSG,
                    client_name = info.nickname!!,
                    content = ""
                )
            )
            pool?.put(
                KEY_PUSH_COIN_BIND_UID, PushCoinBindUid(
                    cmd = PUSH_COINS_PUSH,
                    uid = info.uid
                )
            )
            // num starts as "1", but newPushCoin overwrites it on every call.
            pool?.put(
                KEY_PUSH_COIN, PushCoin(
                    cmd = WsPoolConst.PUSH_COINS,
                    num = "1"
                )
            )

        }

        /**
         * The cast is unchecked: asking for a type other than the one stored under the key fails
         * with ClassCastException where the result is used.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T : WsRequest> get(key: Int): T = pool?.get(key) as T

        /**
         * Entry point for every new* method. If no pool exists, it builds one from the user info
         * in LocalDateManager, which must be present or the !! throws.
         */
        private fun <T : WsRequest> checkIsNullable(key: Int): T {

            if (pool == null) {
                val userInfo = LocalDateManager.getInstance().userInfo!!
                initPool(userInfo)
            }

            return get(key)
        }

        /**
         * sign is the MD5 of cmd, uid, tuibi_id and SIGN_END joined without separators; for uid 42
         * and tuibi_id 7, the hashed text is "login427mlb". The uid is read from LocalDateManager,
         * not from the UserInfo the pool was built with.
         */
        fun newLoginMachine(tuibi_id: String): WsLoginMachine {

            return checkIsNullable<WsLoginMachine>(KEY_LOGIN_MACHINE).apply {

                this.tuibi_id = tuibi_id
                this.sign =
                    EncryptionUtils.md5("$CMD_LOGIN_MACHINE${LocalDateManager.getInstance().userInfo?.uid}$tuibi_id$SIGN_END")
            }
        }

        /**
         * Returns the stored pong as it is; nothing in it varies per call.
         */
        fun newHeartBet() = checkIsNullable<WsPong>(KEY_HEART_BET)

        fun newStartGame() = checkIsNullable<WsStartGame>(KEY_START_GAME)

        /**
         * direction is written into the shared object, so a move built earlier and not yet sent
         * now carries this value too.
         */
        fun newGameMove(direction: Int) = checkIsNullable<WsGameMove>(KEY_GAME_MOVE).apply {
            this.direction = direction
        }

        fun newGameCatch() = checkIsNullable<WsGameCatch>(KEY_GAME_CATCH)

        fun newLoginChat() = checkIsNullable<WsLogin>(KEY_LOGIN_CHAT)

        /**
         * machine_id becomes room_id; the name, id, avatar and token stay as initPool set them.
         */
        fun newLoginRoom(machine_id: String) = checkIsNullable<WsLoginRoom>(KEY_LOGIN_ROOM).apply {
            this.room_id = machine_id
        }

        fun newLogoutRoom(machine_id: String) =
            checkIsNullable<WsLogoutRoom>(KEY_LOGOUT_ROOM).apply {
                // The same shared object is used for every logout, so only the most recent room_id
                // is kept.
                this.room_id = machine_id
            }

        /**
         * client_name stays as the nickname captured at initPool; only content changes.
         */
        fun newSendMsg(content: String) = checkIsNullable<WsSendMsg>(KEY_SEND_MSG).apply {
            this.content = content
        }

        /**
         * Carries the uid from initPool unchanged, even if the user info stored since then
         * differs.
         */
        fun newBindUid() = checkIsNullable<PushCoinBindUid>(KEY_PUSH_COIN_BIND_UID)

        /**
         * num is a String and is stored without any check of its value.
         */
        fun newPushCoin(num: String) = checkIsNullable<PushCoin>(KEY_PUSH_COIN).apply {
            this.num = num
        }

    }
}
