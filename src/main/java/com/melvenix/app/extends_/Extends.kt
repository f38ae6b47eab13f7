package com.melvenix.app.extends_

import android.content.Context
import android.content.pm.PackageManager
import android.view.View

import com.melvenix.app.utils.ImageUtils

val visible = View.VISIBLE
val invisible = View.INVISIBLE

fun Context.dp2px(dp: Int): Int = ImageUtils.dp2px(this, dp)

fun View.dp2px(dp: Int): Int = context.dp2px(dp)

/**
 * The channel the build was packaged for, read from the manifest meta-data UMENG_CHANNEL;
 * "default" when the manifest names none.
 */
fun Context.getChannelId(): String {
    val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
    return info.metaData?.getString("UMENG_CHANNEL") ?: "default"
}
