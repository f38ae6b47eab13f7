/*
 * Forwards each engine callback to every AGEventHandler a screen has registered, in registration
 * order; WorkerThread passes this one object to RtcEngine.create.
 */
package com.jalvilia.live.model

import io.agora.rtc.IRtcEngineEventHandler
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Receives the engine's events and passes each one to every registered AGEventHandler.
 */
class MyEngineEventHandler : IRtcEngineEventHandler() {

    /**
     * Copy-on-write, so a handler can be added or removed while a callback loop runs; that loop
     * keeps iterating the list as it was when it began.
     */
    private val mEventHandlers = CopyOnWriteArrayList<AGEventHandler>()

    fun addEventHandler(handler: AGEventHandler) {
        // addIfAbsent registers a handler once, so adding it twice does not make it get each event
        // twice.
        mEventHandlers.addIfAbsent(handler)
    }

    fun removeEventHandler(handler: AGEventHandler) {
        mEventHandlers.remove(handler)
    }

    override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
        for (handler in mEventHandlers) {
            handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed)
        }
    }

    override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        for (handler in mEventHandlers) {
            handler.onJoinChannelSuccess(channel, uid, elapsed)
        }
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        for (handler in mEventHandlers) {
            handler.onUserOffline(uid, reason)
        }
    }
}
