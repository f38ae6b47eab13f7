/*
 * Receives text frames from the login and chat socket, reads the type field and parses each frame
 * into the matching response class for the callback stored under that type. Game-result frames go
 * to both the room and the main danmu callbacks, and each gets its own parsed object. Leaving a
 * room keeps only the main danmu callback. Once connected, the message from WsPool.newLoginChat()
 * is sent.
 */
package com.melvenix.app.data.websocket.login_chat

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.melvenix.app.data.bean.websocket.WsResponse
import com.melvenix.app.data.bean.websocket.chat.WsClientInfo
import com.melvenix.app.data.bean.websocket.chat.WsDanmu
import com.melvenix.app.data.bean.websocket.chat.WsLoginResponse
import com.melvenix.app.data.bean.websocket.chat.WsSendMsgResponse
import com.melvenix.app.data.bean.websocket.chat.WsSystemMsg
import com.melvenix.app.data.websocket.BaseWsService
import com.melvenix.app.data.websocket.WsPool.WsPool
import com.melvenix.app.utils.Consts
import org.json.JSONObject

class LoginAndChatService : BaseWsService() {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, LoginAndChatService::class.java)
        }
    }

    override val webSocketAddress: String
        get() = Consts.WEB_SOCKET_CHAT_URL

    private val listers = mutableMapOf<String, (WsResponse) -> Unit>()

    override fun dispachMessage(msg: String) {
        Log.d(TAG, "The socket get some msg: $msg ; the listeners size is ${listers.size}")
        JSONObject(msg).let {
            // A missing type yields an empty string, so the frame is ignored.
            val type = it.optString(LoginAndChatConsts.FILTER_TYPE)
            //如果type存在
            if (!TextUtils.isEmpty(type)) {
                notifyListener(type, msg)
            }
        }
    }

    private fun notifyListener(type: String, msg: String) {
        if (type == LoginAndChatConsts.TYPE_SYSTEM_MSG) {
            listers[type]?.invoke(gson.fromJson<WsSystemMsg>(msg, WsSystemMsg::class.java))
        } else if (type == LoginAndChatConsts.TYPE_CLIENT_LIST) {
            // onLineClient frames are parsed as the nested WsClientDetails class, not as
            // WsClientInfo.
            listers[type]?.invoke(gson.fromJson<WsClientInfo.WsClientDetails>(msg, WsClientInfo.WsClientDetails::class.java))
        } else if (type == LoginAndChatConsts.TYPE_LOGIN_INFO) {
            listers[type]?.invoke(gson.fromJson<WsLoginResponse>(msg, WsLoginResponse::class.java))
        } else if (type == LoginAndChatConsts.TYPE_SEND_PUB_MSG) {
            listers[type]?.invoke(gson.fromJson<WsSendMsgResponse>(msg, WsSendMsgResponse::class.java))
        } else if (type == LoginAndChatConsts.TYPE_DANMU_MSG) {
            // game_result has no callback of its own. It is sent to room_danmu and main_danmu, and
            // either one may be unregistered.
            listers[LoginAndChatConsts.TYPE_ROOM_DANMU_MSG]?.invoke(gson.fromJson<WsDanmu>(msg, WsDanmu::class.java))
            listers[LoginAndChatConsts.TYPE_MAIN_DANMU_MSG]?.invoke(gson.fromJson<WsDanmu>(msg, WsDanmu::class.java))
        }
    }

    override fun <T : WsResponse> registerCallback(
            type: String,
            callback: (T) -> Unit
    ) {
        // This is an unchecked cast, so the callback must accept the class that notifyListener
        // parses for that key.
        listers[type] = callback as ((WsResponse) -> Unit)
    }

    override fun clearAllCallback() {
        listers.clear()
    }

    override fun clearRoomCallBack() {
        // Keys are gathered before removal so that the map is not modified during iteration. Only
        // main_danmu survives.
        ArrayList<String>().run {
            listers.forEach {
                if (it.key != LoginAndChatConsts.TYPE_MAIN_DANMU_MSG) {
                    add(it.key)
                }
            }
            forEach {
                listers.remove(it)
            }
        }
    }

    override fun connectionSuccess() {
        sendMsg(WsPool.newLoginChat())
    }

}
