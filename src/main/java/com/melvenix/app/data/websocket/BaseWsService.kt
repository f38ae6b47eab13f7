/*
 * Keeps one WebSocket connection alive inside a foreground service and hands each incoming text
 * frame to a subclass through dispachMessage. A bound client calls startConnectWebSocket on
 * WsBinder. That stores the success callback and calls initWebSocket, which wraps the async
 * connect in an Observable whose frames arrive on the main thread. Once connected, a heartbeat
 * timer sends requests and a check timer asks for a reconnect when the stored socket is closed.
 * Connect errors and error closes also go through startReconnect, where the isReConnecting flag
 * allows only one delayed retry at a time.
 */
package com.melvenix.app.data.websocket

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.gson.Gson
import com.koushikdutta.async.callback.CompletedCallback
import com.koushikdutta.async.http.AsyncHttpClient
import com.koushikdutta.async.http.WebSocket
import com.melvenix.app.R
import com.melvenix.app.data.bean.websocket.WsRequest
import com.melvenix.app.data.bean.websocket.WsResponse
import com.melvenix.app.data.websocket.WsPool.WsPool
import com.melvenix.app.utils.Consts

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.json.JSONException

abstract class BaseWsService : Service() {
    /**
     * Set only when a connect attempt yields a socket. It keeps pointing at a closed socket until
     * a later connect replaces it or onDestroy clears it, which is how the check timer notices a
     * drop.
     */
    protected var wsock: WebSocket? = null
    val TAG: String = javaClass.simpleName
    protected val gson = Gson()
    private lateinit var manager: NotificationManager
    private var websocketDisposable: Disposable? = null
    private var pongService: Disposable? = null
    private var checkSelfService: Disposable? = null
    private var reConnectDisposable: Disposable? = null
    /**
     * Delay in milliseconds before a scheduled retry calls initWebSocket; the failure logs also
     * quote it.
     */
    internal var reConnectTime: Long = 2500L
    /**
     * True from the moment a retry is scheduled until the next connect result arrives. While it is
     * true, further startReconnect calls do nothing, so the close callback and the check timer
     * cannot stack retries.
     */
    internal var isReConnecting: Boolean = false
    /**
     * Set through WsBinder.reisterReconnectSuccess and run only when a connect started as a retry
     * succeeds, never on the first connect.
     */
    private var reconnectSuccessFun: (() -> Unit)? = null


    override fun onCreate() {
        super.onCreate()
        //创建前台服务
        var notifity = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_name) + getString(R.string.tips_app_running))
                .build()
        manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The same id 2 is passed to startForeground and to cancel in onDestroy, so all three must
        // stay equal.
        manager.notify(2, notifity)
        startForeground(2, notifity)
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; onCreate then runs
     * again and reposts the notification.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder = WsBinder()

    private fun initWebSocket() {
        // Disposing the old subscription makes its emitter drop messages, so only the newest
        // stream reaches dispachMessage. The old socket, if still open, is closed.
        websocketDisposable?.dispose()
        wsock?.close()
        websocketDisposable = Observable.create<String> { emitter ->
            AsyncHttpClient.getDefaultInstance().websocket(webSocketAddress, "ws",
                    object : AsyncHttpClient.WebSocketConnectCallback {
                        override fun onCompleted(ex: Exception?, webSocket: WebSocket?) {
                            // A socket that opens after its stream was disposed (the service
                            // destroyed, or a newer attempt begun) is closed, not kept.
                            if (emitter.isDisposed) {
                                webSocket?.close()
                                return
                            }
                            // Any pending retry timer is cancelled as soon as a result arrives,
                            // whether it is a success or a failure.
                            reConnectDisposable?.dispose()
                            if (isReConnecting) {
                                // This always leaves the flag false, so a failed retry can
                                // schedule the next one through startReconnect below.
                                isReConnecting = !isReConnecting
                                // On a failed retry wsock keeps its previous value and neither
                                // success hook runs.
                                if (null != ex || webSocket == null || !webSocket.isOpen) {
                                } else {
                                    Log.d(TAG, "The socket reconnect success !")
                                    wsock = webSocket//Service发送和接收消息的对象
                                    connectionSuccess()
                                    reconnectSuccessFun?.invoke()
                                }
                            } else {
                                // On a first attempt the socket is stored whenever it is non-null,
                                // even if ex is also set.
                                if (webSocket != null) {
                                    wsock = webSocket
                                    connectionSuccess()
                                }
                            }
                            if (null != ex) {
                                Log.w(TAG, "The websocket connect failed ! Reconnection will begin in $reConnectTime millseconds !", ex)
                                startReconnect()
                            } else {
                                startCheckSelfService()
                                // Cleared after running, so the caller's callback fires once per
                                // startConnectWebSocket call; retries that succeed later use
                                // reconnectSuccessFun instead.
                                connectSuccess?.invoke()
                                connectSuccess = null
                                Log.d(TAG, "The websocket connect success!")
                                if (webSocket != null) {
                                    startPongServce()//开启心跳
                                    webSocket.setStringCallback(object : WebSocket.StringCallback {
                                        override fun onStringAvailable(msg: String) {
                                            //数据抛出去，让外面处理
                                            emitter.onNext(msg)
                                        }
                                    })
                                    // Only a close that carries an exception triggers a retry
                                    // here. After a clean close, the check timer sees isOpen false
                                    // on its next tick and starts the retry.
                                    webSocket.setClosedCallback(object : CompletedCallback {
                                        override fun onCompleted(ex: Exception?) {
                                            if (ex != null) {
                                                Log.w(TAG, "The websocket Disconnect ! Reconnection will begin in $reConnectTime millseconds !", ex)
                                                startReconnect()
                                            }
                                        }

                                    })
                                }
                            }
                        }
                    }).tryGet()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dispachMessage(it) }, { Log.w(TAG, it) })
    }

    internal var connectSuccess: (() -> Unit)? = null

    internal fun startPongServce() {
        //定时发送pong 包
        pongService?.dispose()
        // The first heartbeat goes out at once (initial delay 0), then one every
        // TIME_WEB_SOCKET_HEART_BET seconds on an io thread. Disposing first keeps a single timer
        // across reconnects, and sendMsg drops beats while the socket is closed.
        pongService = Observable.interval(0, Consts.TIME_WEB_SOCKET_HEART_BET, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribe { sendMsg(WsPool.newHeartBet()) }
    }

    /**
     * 轮询检查状态
     */
    internal fun startCheckSelfService() {
        checkSelfService?.dispose()
        // The first check waits a full period. A null wsock, meaning no socket has been stored
        // yet, is never treated as closed.
        checkSelfService = Observable.interval(Consts.TIME_WEB_SOCKET_CHECK_SELF, Consts.TIME_WEB_SOCKET_CHECK_SELF, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (null != wsock) {
                        if (!wsock!!.isOpen) {
                            startReconnect()
                        }
                    }
                }
    }

    /**
     * 开始重新连接
     */
    internal fun startReconnect() {
        if (!isReConnecting) {
            Log.w(TAG, "Start reconnect !")
            isReConnecting = true
            // The timer is kept so that a connect result or onDestroy can cancel it before it
            // fires.
            reConnectDisposable = Observable.timer(reConnectTime, TimeUnit.MILLISECONDS).subscribe {
                initWebSocket()
            }
        }
    }

    @Throws(JSONException::class)
    protected abstract fun dispachMessage(msg: String)

    protected abstract val webSocketAddress: String
    protected abstract fun <T : WsResponse> registerCallback(type: String, callback: (T) -> Unit)
    protected abstract fun clearAllCallback()
    protected abstract fun clearRoomCallBack()

    /**
     * Serializes with Gson and sends on the caller's thread. With no socket nothing happens at
     * all; with a closed socket the message is dropped with a warning and not queued.
     */
    protected fun <T : WsRequest> sendMsg(msg: T) {
        wsock?.let {
            if (it.isOpen) {
                val message = gson.toJson(msg)
                Log.d(TAG, "Send msg:$message")
                it.send(message)
            } else {
                Log.w(TAG, "The websocket isn't open !")
            }
        }
    }

    /**
     * Returned from onBind, so clients reach the service only through these methods, each of which
     * forwards to a service member.
     */
    inner class WsBinder : Binder(), IWsBinder {
        override fun clearRoomCallbacks() {
            clearRoomCallBack()
        }

        override fun reisterReconnectSuccess(body: (() -> Unit)?) {
            reconnectSuccessFun = body
        }

        //链接成功后回调（连接ws）
        override fun startConnectWebSocket(success: () -> Unit) {
            Log.d(TAG, "Start connect websocket!")
            connectSuccess = success
            initWebSocket()
        }

        //发送消息
        override fun <T : WsRequest> sendWsMessage(obj: T) {
            // Logs only whether a socket has been stored; true means sendMsg will do nothing.
            Log.d(TAG, "${wsock == null}")
            sendMsg(obj)
        }

        //接收消息回调
        override fun <T : WsResponse> registerStringCallback(type: String, callback: (T) -> Unit) {
            registerCallback(type, callback)
        }

        override fun clearAllCallbacks() {
            clearAllCallback()
        }

    }

    /**
     * Called each time a socket is stored after a first or retry connect, before the client's
     * success callbacks run.
     */
    protected open fun connectionSuccess() {}

    /**
     * Each timer and stream is disposed so that none can call initWebSocket or sendMsg after the
     * service is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        wsock?.close()
        manager.cancel(2)
        wsock = null
        reConnectDisposable?.dispose()
        websocketDisposable?.dispose()
        pongService?.dispose()
        checkSelfService?.dispose()
    }
}
