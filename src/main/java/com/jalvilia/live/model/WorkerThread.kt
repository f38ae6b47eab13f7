/*
 * Runs all RtcEngine work on one looper thread. run prepares the looper, creates the engine with
 * the shared MyEngineEventHandler, then marks the thread ready. Callers start the thread and call
 * waitForReady. After that, configEngine, joinChannel, leaveChannel and exit may be called from
 * any thread: each one re-posts itself to the worker and runs there in posting order.
 */
package com.jalvilia.live.model

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.jalvilia.live.R
import io.agora.rtc.RtcEngine

/**
 * Owns the RtcEngine and runs every engine call on its own looper thread. Calls made from other
 * threads are posted to it, in order.
 */
class WorkerThread(private val mContext: Context) : Thread() {

    private val TAG = javaClass.simpleName

    private var mWorkerHandler: Handler? = null

    @Volatile
    private var mReady = false

    val engineConfig = EngineConfig()

    private val mEngineEventHandler = MyEngineEventHandler()

    @Volatile
    var rtcEngine: RtcEngine? = null
        private set

    override fun run() {
        Looper.prepare()
        // Until this line mWorkerHandler is null, so a call posted earlier does nothing; that is
        // why callers wait with waitForReady first.
        mWorkerHandler = Handler(Looper.myLooper()!!)
        ensureRtcEngineReady()
        // Set only after the engine exists, so waitForReady returns once both the handler and the
        // engine are in place.
        mReady = true
        Looper.loop()
    }

    /**
     * Blocks until run has made the handler and the engine.
     */
    fun waitForReady() {
        // Polls every 20 ms; an interrupt is swallowed and the wait goes on.
        while (!mReady) {
            try {
                Thread.sleep(20)
            } catch (e: InterruptedException) {
            }
        }
    }

    fun eventHandler(): MyEngineEventHandler = mEngineEventHandler

    fun configEngine(cRole: Int, vProfile: Int) {
        // Off the worker thread the call is re-posted with the same arguments and returns at once;
        // on the worker it falls through and does the work.
        if (Thread.currentThread() != this) {
            mWorkerHandler?.post { configEngine(cRole, vProfile) }
            return
        }
        val engine = ensureRtcEngineReady()
        engine.setVideoProfile(vProfile, false)
        engine.setClientRole(cRole)
    }

    fun joinChannel(channel: String?, uid: Int) {
        if (Thread.currentThread() != this) {
            mWorkerHandler?.post { joinChannel(channel, uid) }
            return
        }
        Log.d(TAG, "joinChannel $channel $uid")
        ensureRtcEngineReady().joinChannel(null, channel, "", uid)
    }

    fun leaveChannel(channel: String?) {
        if (Thread.currentThread() != this) {
            mWorkerHandler?.post { leaveChannel(channel) }
            return
        }
        Log.d(TAG, "leaveChannel $channel")
        rtcEngine?.leaveChannel()
    }

    /**
     * Stops the looper, after the calls already posted have run.
     */
    fun exit() {
        if (Thread.currentThread() != this) {
            mWorkerHandler?.post { exit() }
            return
        }
        mReady = false
        Looper.myLooper()?.quit()
    }

    private fun ensureRtcEngineReady(): RtcEngine {
        // Only the worker thread reaches this method, so the engine is created once and then
        // reused.
        rtcEngine?.let { return it }
        val engine = RtcEngine.create(mContext, mContext.getString(R.string.agora_app_id), mEngineEventHandler)
        rtcEngine = engine
        return engine
    }
}
