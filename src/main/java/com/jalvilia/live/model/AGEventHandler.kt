package com.jalvilia.live.model

/**
 * The engine events a screen listens to, registered with MyEngineEventHandler.addEventHandler.
 */
interface AGEventHandler {

    fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int)

    fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int)

    fun onUserOffline(uid: Int, reason: Int)
}
