/*
 * Gets a MediaProjection for screen capture in two user-facing steps: the RECORD_AUDIO runtime
 * permission, then the system screen-capture consent dialog. Creating the manager starts the
 * chain. The owning activity must forward onRequestPermissionsResult to
 * handleRequestPermissionsResult and onActivityResult to handleActivityResult, because both
 * results are delivered to the activity and not to this class. A granted permission leads to
 * initManager, and a successful consent result stores the projection. A refusal at either step
 * shows the same no-permission toast, and onDestory ends the chain.
 */
package com.melvenix.app.data.manager

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import com.melvenix.app.R
import com.melvenix.app.ui.base.BaseActivity

/**
 * With a null activity nothing is requested, and both handlers only reach calls that do nothing.
 */
class ScreenCaptureManager(activity: BaseActivity?) {

    val TAG = this::class.java.simpleName
    /**
     * Set only by initManager; a consent result that arrives while it is null leaves projection
     * null.
     */
    private var manager: MediaProjectionManager? = null
    private var projection: MediaProjection? = null
    private var activity : BaseActivity? = activity
    private val AUDIO_REQUEST_PERSSMISS_CODE = 2

    /**
     * handleActivityResult ignores results with any other request code.
     */
    private val REQUEST_CODE_MEDIA_PROJECTION = 4


    init {
        requestPressmission()
    }

    private fun requestPressmission() {
        activity?.let {
            if (ContextCompat.checkSelfPermission(it, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(it, arrayOf(android.Manifest.permission.RECORD_AUDIO), AUDIO_REQUEST_PERSSMISS_CODE)
            } else {
                initManager(it)
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun initManager(activity: Activity) {
        manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The consent result comes back with code 4 through the activity's onActivityResult.
        activity.startActivityForResult(manager!!.createScreenCaptureIntent(), REQUEST_CODE_MEDIA_PROJECTION)
    }

    fun handleRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        activity?.let {
            // Only the first entry is checked, matching the single permission requested above. A
            // cancelled request has no entries and counts as refused.
            if (permissions.getOrNull(0) == android.Manifest.permission.RECORD_AUDIO &&
                    requestCode == AUDIO_REQUEST_PERSSMISS_CODE &&
                    grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                initManager(it)
            } else {
                it.toastshort(R.string.tips_no_pression)
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_MEDIA_PROJECTION) {
            if (resultCode == Activity.RESULT_OK) {
                projection = manager?.getMediaProjection(resultCode, data)
            } else {
                activity?.toastshort(R.string.tips_no_pression)
            }
        }
    }

    /**
     * Call from the owner's onDestroy. It stops the projection the user consented to. Once activity
     * and manager are null, later results make both handlers do nothing.
     */
    fun onDestory() {
        projection?.stop()
        projection = null
        activity = null
        manager = null
    }

}
