/*
 * Shows one channel's remote video stream as an audience member. create puts the channel id and
 * quality into the arguments. onViewCreated reads them, registers mCallback on the shared worker
 * thread and checks the storage permission. Once that permission is granted, init configures the
 * engine and joins the channel. Engine callbacks then attach decoded remote video to the parent
 * frame, and onDestroy leaves the channel and unregisters.
 */
package com.jalvilia.live.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.jalvilia.live.R
import com.jalvilia.live.JalviLiaLive
import com.jalvilia.live.model.AGEventHandler
import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas

/**
 * 媒体流显示界面
 */
class ShowUiFragment : Fragment() {

    companion object {
        private val KEY_CHANNEL_ID = "channelId"
        private val KEY_QUALITY = "quality"

        /**
         * Arguments are kept when the fragment is recreated, so the channel id and quality are
         * read back from them in onViewCreated rather than passed in through fields.
         */
        fun create(channelId: String, quality: String): ShowUiFragment {
            val frag = ShowUiFragment()
            val args = Bundle()
            args.putString(KEY_CHANNEL_ID, channelId)
            args.putString(KEY_QUALITY, quality)
            frag.arguments = args
            return frag
        }
    }

    val TAG = javaClass.simpleName
    private var mChannelId: String? = null
    private var mQuality: String? = null
    private val REQUEST_PERMISSION_CODE = 6

    //声网回调
    private val mCallback = object : AGEventHandler {
        // Fires on a remote user's first decoded frame; the view work is posted to the UI thread
        // and skipped once the activity is finishing.
        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            Log.d(TAG, "onFirstRemoteVideoDecoded : the width is $width ;the height is $height ;")
            activity!!.runOnUiThread(object : Runnable {
                override fun run() {
                    if (!activity!!.isFinishing) {
                        doSetupVideoStreamView(uid = uid)
                    }
                }
            })
        }

        // Stores the uid the engine reports after a successful join in the shared engine config,
        // which init passes to later joinChannel calls.
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            activity!!.runOnUiThread(object : Runnable {
                override fun run() {
                    if (!activity!!.isFinishing) {
                        JalviLiaLive.workerThread.engineConfig.mUid = uid
                    }
                }
            })
        }

        // Unbinds the departed user's video by giving the engine a canvas with no view for that
        // uid; unlike the other handlers, this one is not posted to the UI thread.
        override fun onUserOffline(uid: Int, reason: Int) {
            Log.d(TAG, "onUserOffline ")
            JalviLiaLive.workerThread.rtcEngine?.setupRemoteVideo(VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid))
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.frag_video_preview, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated")
        // Both values are null if the fragment was not built through create; a null quality falls
        // through to the default resolution in init.
        mChannelId = arguments!!.getString(KEY_CHANNEL_ID)
        mQuality = arguments!!.getString(KEY_QUALITY)
        // Registered before init can join, so the join-success and first-frame events for this
        // fragment reach mCallback.
        JalviLiaLive.workerThread.eventHandler()
            .addEventHandler(mCallback)//传入刷新UI的回调,并监听声网事件
        checkPermissions()
    }

    private fun checkPermissions() {
        if (PackageManager.PERMISSION_GRANTED !=
            ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // Asked through the fragment, so the answer comes back to its onRequestPermissionsResult.
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_PERMISSION_CODE
            )
        } else {
            init()
        }
    }

    private fun init() {
        /**
         *  init rtc engine
         */
        var resolution = 40
        val worker = JalviLiaLive.workerThread
        // Maps the quality string to the value passed to configEngine: "360" gives 30 and "120"
        // gives 0, while null or any unlisted string keeps the starting 40, the same as "480".
        when (mQuality) {
            "720" -> {
                resolution = 50
            }
            "480" -> {
                resolution = 40
            }
            "360" -> {
                resolution = 30
            }
            "240" -> {
                resolution = 20
            }
            "180" -> {
                resolution = 10
            }
            "120" -> {
                resolution = 0
            }
        }
        // Applied before joinChannel below; the uid passed there is whatever the engine config
        // holds, which onJoinChannelSuccess overwrites after each successful join.
        worker.configEngine(
            Constants.CLIENT_ROLE_AUDIENCE,
            resolution
        )//此处为观看着设置成AUDIENCE
        // start joining channel
        JalviLiaLive.workerThread.joinChannel(
            mChannelId,
            JalviLiaLive.workerThread.engineConfig.mUid
        )

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (REQUEST_PERMISSION_CODE == requestCode) {
            // An empty result does nothing, as happens when the request is interrupted, so the
            // channel is never joined; only the first grant result is checked.
            if (permissions.size > 0 && grantResults.size > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init()
                } else {
                    // A denial goes back through checkPermissions, which asks again while the
                    // permission is still missing.
                    checkPermissions()
                }
            }
        }
    }

    /**
     * Each call makes a new renderer view, binds it to the remote uid in fit mode and replaces
     * whatever the parent frame held, so only the most recently decoded remote stream is visible.
     */
    fun doSetupVideoStreamView(uid: Int) {
        val rendererView = RtcEngine.CreateRendererView(activity!!.applicationContext)
        // Raises the renderer's surface above the window and other media surfaces, so the video is
        // drawn over the rest of the layout.
        rendererView.setZOrderOnTop(true)
        rendererView.setZOrderMediaOverlay(true)
        JalviLiaLive.workerThread.rtcEngine?.setupRemoteVideo(
            VideoCanvas(
                rendererView,
                VideoCanvas.RENDER_MODE_FIT,
                uid
            )
        )
        view!!.findViewById<FrameLayout>(R.id.parent).removeAllViews();
        view!!.findViewById<FrameLayout>(R.id.parent).addView(rendererView)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaves the channel before removing the handler; the shared worker thread itself is not
        // stopped here.
        JalviLiaLive.workerThread.leaveChannel(mChannelId)//退出媒体流，并释放本地通道
        JalviLiaLive.workerThread.eventHandler()
            .removeEventHandler(mCallback) //页面销毁的时候撤销监听事件
    }
}
