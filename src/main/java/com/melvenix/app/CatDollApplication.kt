/*
 * Sets up the app: initialises preferences, UMeng and Adjust, reports activity pause and resume to
 * Adjust, and starts BlockCanary. It also pins the font scale to the default by resetting the
 * resource configuration. It keeps a one-shot callback for WeChat recharge results, which is
 * cleared after each delivery.
 */
package com.melvenix.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.github.moduth.blockcanary.BlockCanary
import com.melvenix.app.data.sharepreferences.SharePreferenceHelper
import com.umeng.commonsdk.UMConfigure

/**
 * Main application
 */
class CatDollApplication : MultiDexApplication() {
    private var wechatcallback: ((Int) -> Unit)? = null

    /**
     * Forwards only pause and resume, to Adjust.onPause and Adjust.onResume; the other lifecycle
     * events are ignored.
     */
    private val activityLifecycleCallback = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity?) {
            Adjust.onPause()
        }

        override fun onActivityResumed(activity: Activity?) {
            Adjust.onResume()
        }

        override fun onActivityStarted(activity: Activity?) {

        }

        override fun onActivityDestroyed(activity: Activity?) {
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        }

        override fun onActivityStopped(activity: Activity?) {
        }

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        }

    }

    override fun onCreate() {
        super.onCreate()
        SharePreferenceHelper.init(this)

        //UMeng Addition Init
        UMConfigure.init(this, 1, resources.getString(R.string.umeng_appkey))
        //UMeng encrypt
        UMConfigure.setEncryptEnabled(true)
        // Define your app token and environment.
        val appToken = "YOUR_ADJUST_APP_TOKEN"
        val environment = AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(this, appToken, environment)
        // initialize the sdk with the above configuration
        Adjust.onCreate(config)
        // Registered after Adjust.onCreate, so the pause and resume calls reach an SDK that is
        // already configured.
        registerActivityLifecycleCallbacks(activityLifecycleCallback)
        BlockCanary.install(this, AppBlockCanaryContext()).start()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installs MultiDex as soon as the base context is attached, before onCreate runs, so
        // classes in secondary dex files can be loaded.
        MultiDex.install(this)
    }



    override fun onConfigurationChanged(newConfig: Configuration?) {
        // Reading resources here calls the getResources override, which resets a non-default font
        // scale before the change is passed on.
        if (newConfig?.fontScale != 1f)//非默认值
            resources

        super.onConfigurationChanged(newConfig)
    }

    override fun getResources(): Resources {
        val res = super.getResources()

        // For example, a system font scale of 1.3 makes res's configuration be replaced by a
        // default one with fontScale 1, so text sizes ignore the user's setting; every
        // configuration field is reset, not only fontScale.
        if (res.configuration.fontScale != 1f)//非默认值
        {
            val newConfig = Configuration()
            newConfig.setToDefaults()//设置默认
            res.updateConfiguration(newConfig, res.displayMetrics)
        }

        return super.getResources()
    }

    fun registerWechatRechargeCallback(body: ((Int) -> Unit)?) {
        this.wechatcallback = body
    }

    /**
     * Delivers the result at most once per registration: the callback is dropped after it is
     * invoked, and a notify with nothing registered does nothing.
     */
    fun notifyWechatRechargeResult(result: Int) {
        wechatcallback?.invoke(result)
        this.wechatcallback = null
    }
}
