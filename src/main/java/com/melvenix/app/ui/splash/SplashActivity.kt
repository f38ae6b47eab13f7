/*
 * Shows the launch screen, gets storage read and write permission, works out the app's channel and
 * then routes the user to auto-login or to the login screen. With permission granted,
 * saveAppChannel reads the channel from the first line of a file in external storage on an io
 * thread, or writes the build's channel to that file when it is missing. Back on the main thread
 * it fires the config request, stores the channel in preferences and, if a stored user has a
 * token, hands the token to SplashPresenter. If permission is refused, the build's channel is
 * stored and the same routing runs. The presenter answers through autoLoginSuccess or
 * autoLoginFailed, and onDestroy releases the interceptor and the pending channel subscription.
 */
package com.melvenix.app.ui.splash

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.melvenix.app.CatDollApplication
import com.melvenix.app.R
import com.melvenix.app.data.bean.user.UserInfo
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.data.sharepreferences.SharePreferenceHelper
import com.melvenix.app.extends_.getChannelId
import com.melvenix.app.extends_.lightStatusBar
import com.melvenix.app.extends_.transparentStatusBar
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.ui.interceptor.LoginInterceptor
import com.melvenix.app.ui.login.LoginActivity
import com.melvenix.app.ui.main.MainActivity
import com.melvenix.app.utils.Consts
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter

/**
 * APP启动activity
 */
class SplashActivity : BaseActivity(), SplashUiInterface {

    private lateinit var presenter: SplashPresenter
    val TAG = this.javaClass.simpleName

    /**
     * 拦截器
     */
    private lateinit var interceptor: LoginInterceptor

    /**
     * Kept so onDestroy can dispose the file work if the screen closes before the channel is
     * emitted.
     */
    private var mCheckChannel: Disposable? = null

    /**
     * Matched against the code in onRequestPermissionsResult to recognise the answer to this
     * screen's request.
     */
    private val REQUEST_PERMISSION_CODE = 8

    override fun init() {
        transparentStatusBar()
        lightStatusBar()
        setSwipeBackEnable(false)

        presenter = SplashPresenter(this)

        checkPermission()

        // Assigned after checkPermission, so interceptor must not be read from code that runs
        // inside checkPermission itself.
        interceptor = LoginInterceptor()

    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun onDestroy() {
        super.onDestroy()
        interceptor.destoryInterceptor()

        mCheckChannel?.dispose()
    }


    private fun checkPermission() {
        // Both permissions go into one request, so the results come back in this order as
        // grantResults[0] and grantResults[1].
        val permissions = arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var allGranted = true
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false
                break
            }
        }
        if (!allGranted) {
            // If either permission is missing, both are requested, and the flow resumes in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE)
        } else {
            saveAppChannel()
        }
    }

    private fun saveAppChannel() {

        mCheckChannel = Observable.create<String> {

            // Kept when the file exists but its first line is absent or blank after trimming.
            var appChannel = "default"

            val dir = File(Consts.APP_CHANNEL_FILE_DIR)
            if (!dir.exists()) {
                // Only the last directory level is created; if it cannot be made, createNewFile
                // below throws and onErrorReturn supplies the build's channel.
                dir.mkdir()
            }

            // The two constants are joined as plain text, so the directory constant needs a
            // trailing separator for the file to land inside that directory.
            val file = File(Consts.APP_CHANNEL_FILE_DIR + Consts.APP_CHANNEL_FILE_NAME)
            if (file.exists()) {
                val buffer = BufferedReader(FileReader(file))
                try {

                    val line = buffer.readLine()

                    // Only the first line is read, trimmed, so a line "  abc  " gives the channel
                    // "abc".
                    if (line != null && !TextUtils.isEmpty(line.trim())) {
                        Log.d(TAG, "get app channel from : SDCARD ; the channel is $line")
                        appChannel = line.trim()
                    }
                } finally {
                    buffer.close()
                }
            } else {
                // With no file yet, the build's channel is written out, so later launches read
                // this same value back from the file.
                appChannel = (application as CatDollApplication).getChannelId()
                file.createNewFile()
                val buffer = BufferedWriter(FileWriter(file))
                try {
                    buffer.write(appChannel)
                    buffer.flush()
                } finally {
                    buffer.close()
                }
            }
            // This emits once and never completes. An I/O exception is logged and the build's
            // channel is used instead, as when storage is refused, so the app still moves on.
            it.onNext(appChannel)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn {
            Log.w(TAG, it)
            (application as CatDollApplication).getChannelId()
        }.subscribe({
            Log.d(TAG, "save to sp :" + it + " ;")
            // The config request is fired without waiting, so routing below does not depend on its
            // result.
            presenter.getAppConfig()

            SharePreferenceHelper.setAppChannel(it)

            LocalDateManager.getInstance().userInfo?.let {
                // autoLogin and startLoginActivity both return Unit, so the outer fallback runs
                // only when there is no stored user, and a user with a null token goes to login
                // exactly once.
                it.token?.let(presenter::autoLogin) ?: startLoginActivity()
            } ?: startLoginActivity()
        }) { Log.w(TAG, it) }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults is empty when the request was cancelled
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults.size >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            saveAppChannel()
        } else {
            SharePreferenceHelper.setAppChannel((application as CatDollApplication).getChannelId())
            LocalDateManager.getInstance().userInfo?.let {
                it.token?.let(presenter::autoLogin) ?: startLoginActivity()
            } ?: startLoginActivity()
        }
    }

    override fun getRootView(): View = findViewById<RelativeLayout>(R.id.root_view)

    override fun autoLoginFailed() {
        // Clearing local data drops the stored user and token, so the next launch goes straight to
        // the login screen.
        LocalDateManager.getInstance().clear()
        startLoginActivity()
    }

    override fun autoLoginSuccess(userInfo: UserInfo) {
        // Saving the user and opening the main screen are passed to the interceptor as a callback
        // rather than run here.
        interceptor.loginInterceptor(userInfo, this) {
            LocalDateManager.getInstance().saveUserInfo(userInfo)
            startMainActivity()
        }
    }

    private fun startLoginActivity() {
        startActivity(LoginActivity.createIntent(context = this, isLogout = false))
        finishAndLeftOut()
    }

    private fun startMainActivity() {
        startActivity(MainActivity.createIntent(context = this))
        finishAndLeftOut()
    }

    /**
     * Lets the presenter or base layer send this screen to login with the same finish behaviour.
     */
    override fun splashGoLogin() {
        startLoginActivity()
    }
}
