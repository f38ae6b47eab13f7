package com.melvenix.app.extends_

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

import com.melvenix.app.R
import com.melvenix.app.ui.base.SimpleWebViewActivity
import com.melvenix.app.ui.home_page.recharge.RechargeActivity

/**
 * Lets the content draw under a transparent status bar and returns the bar's height in pixels,
 * so callers can push their top views down by it. Before KitKat the bar cannot be see-through and
 * 0 is returned.
 */
fun Activity.transparentStatusBar(activity: Activity = this): Int = with(activity) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        return@with 0
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    } else {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/**
 * Dark status bar icons, for light bars (Android 6.0 and later).
 */
fun Activity.lightStatusBar(activity: Activity = this) = with(activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}

/**
 * Paints the status bar in the app's accent colour (Android 5.0 and later).
 */
fun Activity.setStatusBarColor(activity: Activity = this) = with(activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.colorAccent)
    }
}

fun Activity.keepScreenOn() {
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

/**
 * Opens the recharge screen; with a request code it is started for a result.
 */
fun Activity.goCharge(requestCode: Int? = null) {
    val intent = RechargeActivity.createIntent(this)
    if (requestCode == null) {
        startActivity(intent)
    } else {
        startActivityForResult(intent, requestCode)
    }
}

fun Activity.goH5(url: String) {
    startActivity(SimpleWebViewActivity.createIntent(this, url))
}
