package com.melvenix.app.data.sharepreferences

/**
 * Holds the preferences file name, default values and key strings that SharePreferenceHelper uses.
 * The vars have private setters, so code outside the companion can only read them.
 */
class SharePreferenceConst {

    companion object {
        var Default_String: String = ""
            private set
        val Default_Boolean: Boolean = false
        val Default_Int: Int = 0
        val Default_Float: Float = 0f
        val Default_Long: Long = 0L

        /**
         * SharePreferenceHelper.init passes this name to SharePreference.init.
         */
        var FILE_NAME = "config"
            private set

        var KEY_IS_FIRST_RUN = "isFirst"
            private set
        var KEY_USER_INFO = "userInfo"
            private set
        var KEY_IS_BGM_OPEN = "bgm"
            private set
        var KEY_IS_GAME_MUSIC = "game_music"
            private set
        var KEY_IS_VIBRATE_OPEN = "vibrate"
            private set
        var KEY_IS_GAME_DANMU = "danmu"
            private set
        var KEY_IS_DOUBLE_CLICK = "double"
            private set
        var KEY_APP_CONFIG = "app_config"
            private set
        var KEY_INVITE_INFO = "invite"
            private set
        var KEY_APP_CHANNEL = "AppChannel"
            private set
        /**
         * Unlike the other flag keys, SharePreferenceHelper reads this one with a false default.
         */
        var KEY_IS_QRCODE_SAVED = "qrcode_saved" // 二维码保存成功标志
            private set
    }

}
