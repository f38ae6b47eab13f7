/*
 * Reads an installed package's version name; getPackageInfo throws NameNotFoundException when the
 * package is absent.
 */
package com.melvenix.app.utils

import android.content.Context

class Packages {

    companion object {

        fun getVersionName(context: Context, packageName: String): String? {
            return context.packageManager.getPackageInfo(packageName, 0).versionName
        }
    }
}
