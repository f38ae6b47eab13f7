package com.melvenix.app.data.sharepreferences

import android.content.Context
import android.content.SharedPreferences

/**
 * The one SharedPreferences file behind SharePreferenceHelper; init must run before any read or
 * write.
 */
object SharePreference {

    private lateinit var sp: SharedPreferences

    fun init(context: Context, fileName: String) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    /** An unset key reads as SharePreferenceConst.Default_String. */
    fun getString(key: String): String =
        sp.getString(key, SharePreferenceConst.Default_String) ?: SharePreferenceConst.Default_String

    fun set(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun set(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun clear() {
        sp.edit().clear().apply()
    }
}
