/*
 * Turns epoch-millisecond timestamps into "yyyy-MM-dd HH:mm" text using the Chinese locale.
 */
package com.melvenix.app.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateFormat {
    companion object {
        fun long2String(time: Long): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
            return sdf.format(Date(time))
        }

    }
}
