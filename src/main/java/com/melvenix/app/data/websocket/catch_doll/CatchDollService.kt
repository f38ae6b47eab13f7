/*
 * Receives text frames from the catch-doll socket, reads each frame's cmd field and parses the
 * frame into the response class tied to that cmd, then hands it to the callback registered under
 * the same key. User-coin frames are the exception: they go into MoneyObserver instead of a
 * callback. Leaving a room clears every callback except the main list one. Once connected, the
 * message built by WsPool.newBindUid() is sent.
 */
package com.melvenix.app.data.websocket.catch_doll

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.melvenix.app.data.bean.room.CountdownOrAddCoin
import com.melvenix.app.data.bean.websocket.WsResponse
import com.melvenix.app.data.bean.websocket.catch_doll.WsCanStartGame
import com.melvenix.app.data.bean.websocket.catch_doll.WsGameState
import com.melvenix.app.data.bean.websocket.catch_doll.WsUpdateList
import com.melvenix.app.data.bean.websocket.pushCoins.UserCoinsInfo
import com.melvenix.app.data.bean.websocket.pushCoins.WsGameAlert
import com.melvenix.app.data.manager.MoneyObserver
import com.melvenix.app.data.websocket.BaseWsService
import com.melvenix.app.data.websocket.WsPool.WsPool
import com.melvenix.app.utils.Consts
import org.json.JSONObject

class CatchDollService : BaseWsService() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, CatchDollService::class.java)
        }
    }

    override val webSocketAddress: String
        get() = Consts.WEB_SOCKET_CATCH_DOLL

    /**
     * Holds one callback per type key, so registering the same key again replaces the earlier
     * callback.
     */
    private val listers = mutableMapOf<String, (WsResponse) -> Unit>()

    override fun dispachMessage(msg: String) {
        Log.d(TAG, "the dispatch is:$msg;")
        // optString gives an empty string when cmd is missing, so such frames are dropped.
        // JSONObject throws on text that is not JSON.
        val type = JSONObject(msg).optString(CatchDollConsts.FILTER_TYPE_CMD)
        if (!TextUtils.isEmpty(type)) {
            notifyListener(type, msg)
        }
    }

    override fun <T : WsResponse> registerCallback(
            type: String,
            callback: (T) -> Unit
    ) {
        // This is an unchecked cast, so callers must register with the class that notifyListener
        // parses for that key, or the callback fails when it is invoked.
        listers[type] = callback as ((WsResponse) -> Unit)
    }

    private fun notifyListener(type: String, msg: String) {
        if (type == CatchDollConsts.TYPE_GAME_STATUS) {
            listers[type]?.invoke(gson.fromJson<WsGameState>(msg, WsGameState::class.java))

        } else if (type == CatchDollConsts.TYPE_GAME_ALERT) {
            listers[type]?.invoke(gson.fromJson<WsGameAlert>(msg, WsGameAlert::class.java))

        } else if (type == CatchDollConsts.TYPE_USER_INFO) {
            // user_coin frames never reach a callback. A present coin value updates money and a
            // present bean value updates integral; a null value leaves the old figure in place.
            val info = gson.fromJson<UserCoinsInfo>(msg, UserCoinsInfo::class.java)
            info.data?.coin?.let {
                MoneyObserver.money = it.toBigDecimal()
            }
            info.data?.bean?.let {
                MoneyObserver.integral = it.toBigDecimal()
            }
        } else if (type == CatchDollConsts.TYPE_GAME_CAN_START) {
            listers[type]?.invoke(gson.fromJson<WsCanStartGame>(msg, WsCanStartGame::class.java))
        } else if (type == CatchDollConsts.TYPE_GAME_MAIN_LIST) {
            listers[type]?.invoke(gson.fromJson<WsUpdateList>(msg, WsUpdateList::class.java))
        } else if (type == CatchDollConsts.TYPE_COUNTDOWN_TIME) {
            // Countdown and add_coin frames both parse to CountdownOrAddCoin but go to separate
            // callbacks.
            listers[type]?.invoke(gson.fromJson<CountdownOrAddCoin>(msg, CountdownOrAddCoin::class.java))
        } else if (type == CatchDollConsts.TYPE_ADD_COIN) {
            listers[type]?.invoke(gson.fromJson<CountdownOrAddCoin>(msg, CountdownOrAddCoin::class.java))
        }

    }

    override fun clearRoomCallBack() {
        // Keys are collected first and removed afterwards, so the map is not changed while it is
        // being iterated. For example, with game_state, alert and list_game_state registered, only
        // list_game_state remains.
        ArrayList<String>().run {
            listers.forEach {
                if (it.key != CatchDollConsts.TYPE_GAME_MAIN_LIST) {
                    add(it.key)
                }
            }
            forEach {
                listers.remove(it)
            }
        }
    }

    override fun connectionSuccess() {
        sendMsg(WsPool.newBindUid())
    }

    override fun clearAllCallback() {
        listers.clear()
    }
}
