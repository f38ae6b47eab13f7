package com.melvenix.app.utils

import android.content.Context

class ImageUtils {

    companion object {

        /**
         * Rounded to the nearest pixel, e.g. 30dp is 90px at density 3.0.
         */
        fun dp2px(context: Context, dp: Int): Int {
            return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
        }
    }
}
