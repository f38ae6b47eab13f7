/*
 * Gives the app typed getters and setters over one preferences file, and each one pairs a
 * SharePreference call with a key from SharePreferenceConst. init passes
 * SharePreferenceConst.FILE_NAME to SharePreference.init and is the only place the file name is
 * given. Booleans are stored directly, while UserInfo, AppConfig and invite details go through one
 * shared Gson instance: they are written as JSON strings and parsed back on every read. A getter
 * therefore returns a new object each time, so callers that change it must call the matching
 * setter to keep the change.
 */
package com.melvenix.app.data.sharepreferences

import android.content.Context
import com.google.gson.Gson
import com.melvenix.app.data.bean.backpack.InviteFriendsInfo
import com.melvenix.app.data.bean.main.AppConfig
import com.melvenix.app.data.bean.user.UserInfo

/**
 * SharePreferences
 */
class SharePreferenceHelper {

    companion object {

        /**
         * Reused by every JSON read and write below, since one Gson instance can serve all calls.
         */
        private val gson = Gson()

        fun init(context: Context) {
            SharePreference.init(context, SharePreferenceConst.FILE_NAME)
        }

        /** 是否首次启动 */
        fun isFirstRun(): Boolean {
            // Defaults to true when the key is absent, so any run before setIsFirstRun(false)
            // counts as the first.
            return SharePreference.getBoolean(
                SharePreferenceConst.KEY_IS_FIRST_RUN,
                true
            )
        }

        /** 标记首次启动状态 */
        fun setIsFirstRun(isFirst: Boolean) {
            SharePreference.set(SharePreferenceConst.KEY_IS_FIRST_RUN, isFirst)
        }


        /** 保存用户信息 */
        fun saveUserInfo(userInfo: UserInfo) {
            SharePreference.set(SharePreferenceConst.KEY_USER_INFO, gson.toJson(userInfo))
        }

        /**
         * 获取用户信息
         * @return UserInfo
         */
        fun getUserInfo(): UserInfo? {
            // Parses the stored JSON into a new UserInfo. The nullable type covers Gson returning
            // null when there is nothing to parse.
            return gson.fromJson(
                SharePreference.getString(SharePreferenceConst.KEY_USER_INFO),
                UserInfo::class.java
            )
        }

        /** BGM是否打开 */
        fun isBgmOpen(): Boolean {
            // Like the sound, vibration, danmu and double-click switches, this treats an unset key
            // as on.
            return SharePreference.getBoolean(
                SharePreferenceConst.KEY_IS_BGM_OPEN,
                true
            )
        }

        /** 游戏音效是否打开 */
        fun isGameMusicOpen(): Boolean {
            return SharePreference.getBoolean(
                SharePreferenceConst.KEY_IS_GAME_MUSIC,
                true
            )
        }

        /** 游戏震动是否打开 */
        fun isGameVibrateOpen(): Boolean {
            return SharePreference.getBoolean(
                SharePreferenceConst.KEY_IS_VIBRATE_OPEN,
                true
            )
        }

        /** 游戏弹幕是否打开 */
        fun isGameDanmuOpen(): Boolean {
            return SharePreference.getBoolean(
                SharePreferenceConst.KEY_IS_GAME_DANMU,
                true
            )
        }

        /**
         * 双击页面隐藏是否开启
         */
        fun isDoubleClickHide(): Boolean {
            return SharePreference.getBoolean(
                SharePreferenceConst.KEY_IS_DOUBLE_CLICK,
                true
            )
        }

        /**
         * 是否开启双击页面隐藏
         */
        fun setDoubleClickHide(isOpen: Boolean) {
            SharePreference.set(
                SharePreferenceConst.KEY_IS_DOUBLE_CLICK,
                isOpen
            )
        }

        /** 是否开启BGM */
        fun setIsBgmOpen(isOpen: Boolean) {
            SharePreference.set(SharePreferenceConst.KEY_IS_BGM_OPEN, isOpen)
        }

        /** 是否开启游戏音效 */
        fun setIsGameMusicOpen(isOpen: Boolean) {
            SharePreference.set(SharePreferenceConst.KEY_IS_GAME_MUSIC, isOpen)
        }

        /** 是否开启游戏震动 */
        fun setIsGameVibrateOpen(isOpen: Boolean) {
            SharePreference.set(SharePreferenceConst.KEY_IS_VIBRATE_OPEN, isOpen)
        }

        /** 是否开启游戏弹幕 */
        fun setIsGameDanmuOpen(isOpen: Boolean) {
            SharePreference.set(SharePreferenceConst.KEY_IS_GAME_DANMU, isOpen)
        }

        /** 保存应用配置 */
        fun setAppConfig(config: AppConfig) {
            // Writes a fresh JSON string for the whole config under one key rather than updating
            // single fields.
            SharePreference.set(SharePreferenceConst.KEY_APP_CONFIG, gson.toJson(config))
        }

        /** 获取应用配置 */
        fun getAppConfig(): AppConfig? {
            return gson.fromJson(
                SharePreference.getString(SharePreferenceConst.KEY_APP_CONFIG),
                AppConfig::class.java
            )
        }

        /**
         * 保存邀请好友信息
         */
        fun setInviteInfo(info: InviteFriendsInfo.InviteFriendsDetails) {
            // Only the nested InviteFriendsDetails is stored, not the enclosing InviteFriendsInfo,
            // and getInviteInfo parses it back to that same class.
            SharePreference.set(SharePreferenceConst.KEY_INVITE_INFO, gson.toJson(info))
        }

        /**
         * 获取邀请好友信息
         */
        fun getInviteInfo(): InviteFriendsInfo.InviteFriendsDetails? {
            return gson.fromJson(
                SharePreference.getString(SharePreferenceConst.KEY_INVITE_INFO),
                InviteFriendsInfo.InviteFriendsDetails::class.java
            )
        }

        /** 清空SP */
        fun clear() {
            // Delegates to SharePreference.clear. LocalDateManager.clear also calls this.
            SharePreference.clear()
        }

        /** 获取渠道 */
        fun getAppChannel()  = SharePreference.getString(SharePreferenceConst.KEY_APP_CHANNEL)

        /** 设置渠道 */
        fun setAppChannel(channel: String) {
            SharePreference.set(SharePreferenceConst.KEY_APP_CHANNEL, channel)
        }

        /** 是否保存成功 */
        fun isQrcodeSaved(): Boolean {
            // Defaults to false, so the flag stays off until setIsQrcodeSaved(true) is stored.
            return SharePreference.getBoolean(SharePreferenceConst.KEY_IS_QRCODE_SAVED, false)
        }

        /** 设置是否保存成功 */
        fun setIsQrcodeSaved(success: Boolean) {
            SharePreference.set(SharePreferenceConst.KEY_IS_QRCODE_SAVED, success)
        }
    }

}
