/*
 * Turns JPush custom messages into local notifications while a user is logged in. A message is
 * handled only if stored user info exists and the intent carries the message-received action. Its
 * JSON text is then read twice, once for the numeric action and once into PushAction. The branch
 * for that action runs only when its required fields are non-null; anything else logs a warning,
 * and parse failures are caught and logged.
 */
package com.melvenix.app.data.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.gson.Gson
import com.melvenix.app.data.bean.main.PushAction
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.utils.NotificationUtils

import org.json.JSONObject

class MessageReceiver : BroadcastReceiver() {

    val TAG = this::class.java.simpleName
    private val gson = Gson()

    private val EXTRA_ACTION = "action"


    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "The receiver get some message : ")
        val userInfo = LocalDateManager.getInstance().userInfo
        if (userInfo != null) {
            intent?.let {
                if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == it.action) {
                    val message = it.getStringExtra("cn.jpush.android.MESSAGE")
                    Log.d(TAG, "the message is : $message")
                    message?.let { text ->
                        try {
                            val msg = JSONObject(text)
                            // optInt gives 0 when action is missing, which matches no Action
                            // status and ends in the warning branch.
                            val action = msg.optInt(EXTRA_ACTION)
                            val act = gson.fromJson(text, PushAction::class.java)
                            if (action == Action.ENTER_APP.status && act.title != null && act.msg != null) {
                                NotificationUtils.createEnterAppNotification(context!!, act.title, act.msg)
                            } else if (action == Action.ENTER_H5.status && act.title != null && act.msg != null && act.h5url != null) {
                                NotificationUtils.createEnterH5Notification(context!!, act.title, act.msg, act.h5url)
                            } else if (action == Action.ENTER_ROOM.status && act.title != null && act.msg != null && act.machine != null) {
                                NotificationUtils.createEnterRoomNotification(context!!, act.title, act.msg, act.machine)
                            } else {
                                Log.w(TAG, "undefine action : $action !")
                            }
                        } catch (e: Exception) {
                            Log.w(TAG, "get some error", e)
                        }
                    }
                }
            }
        }
    }

}
