/*
 * Holds one shared WorkerThread for the process: initWorkerThread creates, starts and waits for it
 * only if none exists, workerThread hands it out, and deInitWorkerThread exits, joins and clears
 * it so a later init builds a new one.
 */
package com.jalvilia.live

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import com.jalvilia.live.model.WorkerThread

/**
 * RtcEngine 工作线程封装
 */
object JalviLiaLive {

    private var TAG = javaClass.simpleName

    @SuppressLint("StaticFieldLeak")
    private var mWorkerThread: WorkerThread? = null

    @Synchronized
    fun initWorkerThread(application: Application) {
        if (mWorkerThread == null) {
            mWorkerThread = WorkerThread(application)
            mWorkerThread?.start()
            mWorkerThread?.waitForReady()
        }
    }

    @Synchronized
    fun deInitWorkerThread() {
        Log.d(TAG, "deInitWorkerThread ")
        mWorkerThread?.exit()
        try {
            mWorkerThread?.join()
        } catch (e: Exception) {
        }

        mWorkerThread = null
    }

    /**
     * Throws if read before initWorkerThread or after deInitWorkerThread, because the field is
     * null then.
     */
    val workerThread: WorkerThread
        get() = mWorkerThread!!
}
