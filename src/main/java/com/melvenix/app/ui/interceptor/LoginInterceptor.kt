/*
 * Starts and binds two websocket services after login, then runs a status callback once both
 * report that they are connected. loginInterceptor stores the activity and callback, initialises
 * WsPool with the user, and starts and binds CatchDollService and LoginAndChatService. Each
 * ServiceConnection starts its socket, sets its own flag on connect and calls checkIsFinish.
 * destoryInterceptor unbinds both services and clears the activity and callback, so a connect that
 * arrives later reports nothing.
 */
package com.melvenix.app.ui.interceptor

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

import com.google.gson.Gson
import com.melvenix.app.data.bean.user.UserInfo
import com.melvenix.app.data.websocket.IWsBinder
import com.melvenix.app.data.websocket.WsPool.WsPool
import com.melvenix.app.data.websocket.catch_doll.CatchDollService
import com.melvenix.app.data.websocket.login_chat.LoginAndChatService

class LoginInterceptor {
    val TAG=this.javaClass.simpleName
    private val gson=Gson()
    private var context:Activity?=null
    private var statusFun:(()->Unit)?=null
    private var isKefuLogin=false
    /**
     * Neither flag is reset in this class, so once both have been set true, every later
     * checkIsFinish call on the same instance passes the check.
     */
    internal var isCatchDollWsConnectSuccess=false
    internal var isChatSocketConnectSuccess=false
    private val catchConnect=object :ServiceConnection{
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            if(service!=null){
                // The cast requires the service's binder to implement IWsBinder; any other binder
                // type throws ClassCastException.
                val binder=service as IWsBinder
                binder.startConnectWebSocket {
                    isCatchDollWsConnectSuccess=true
                    checkIsFinish()
                }
            }
        }

    }
    private val chatConnect=object :ServiceConnection{
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            if(service!=null){
                val binder=service as IWsBinder
                binder.startConnectWebSocket {
                    isChatSocketConnectSuccess=true
                    checkIsFinish()
                }
            }
        }

    }
    fun loginInterceptor(userinfo: UserInfo, activity: Activity, status:()->Unit){
        Log.d(TAG,userinfo.toString())
        this.context=activity
        WsPool.initPool(userinfo)
        statusFun=status
        // The services are started before they are bound, so they keep running after
        // destoryInterceptor unbinds them, until they are stopped.
        activity.startService(LoginAndChatService.createIntent(activity))
        activity.startService(CatchDollService.createIntent(activity))
        activity.bindService(CatchDollService.createIntent(activity),catchConnect, Context.BIND_AUTO_CREATE)
        activity.bindService(LoginAndChatService.createIntent(activity),chatConnect, Context.BIND_AUTO_CREATE)
    }

    // Reports the status once both web sockets are connected
    internal fun checkIsFinish(){
        if(isCatchDollWsConnectSuccess&&isChatSocketConnectSuccess){
            // runOnUiThread makes the status callback run on the UI thread, whatever thread the
            // binder's connect callback uses.
            context?.runOnUiThread {
                statusFun?.invoke()
            }

        }
    }

    /**
     * When context is null, either before loginInterceptor or after an earlier destroy, both
     * unbind calls are skipped.
     */
    fun destoryInterceptor(){
        context?.unbindService(chatConnect)
        context?.unbindService(catchConnect)
        statusFun=null
        context=null
    }
}
