/*
 * Holds the app's shared constants: timing values (some in milliseconds, others marked as
 * seconds), server and socket addresses, storage paths and payment result codes. Several addresses
 * read a JVM system property and fall back to a built-in host when it is unset. Callers reach
 * every value through the companion object, with no instance needed.
 */
package com.melvenix.app.utils

import android.os.Environment

class Consts {

    /**
     * Every val here is set once, when the companion is first touched. The system properties and
     * the external storage path are read only at that moment, so later changes to them are not
     * seen.
     */
    companion object {

        /*******************TIME*********************/
        /**splash超时时间*/
        val TIME_SPLASH_MAX_TIME = 2000L

        /**view的节流*/
        val TIME_VIEW_THROTTLE = 500L

        /**首页轮播广告的时间间隔*/
        val TIME_MAIN_VIEW_PAGER_AUTO_SCROLL = 5000

        /**异地登录后跳转到登录页的等待时间（s）*/
        val TIME_OTHERS_PLACE_LOGIN_START_LOGIN_ACTIVITY = 3L

        /**websocket发送心跳包的间隔时间*/
        val TIME_WEB_SOCKET_HEART_BET = 30L
        /**websocket自检的间隔时间*/
        val TIME_WEB_SOCKET_CHECK_SELF = 20L

        /**修改成功后finish的时间（s）*/
        val TIME_CHANGE_SUCCESS_FINISH = 2L

        /**可点击Back键结束app的时间*/
        val TIME_CAN_EXIT_APP = 1L

        /**判断双击的时间*/
        val TIME_DOUBLE_CLICK = 1L

        /*******************URL*********************/
        val MAIN_HOST_TEST = System.getProperty("app.server.host") ?: "api.coinpusher.example"
        val MAIN_HOST_URL = "http://$MAIN_HOST_TEST"

        /**后台接口地址*/
        val WEB_BASE_URL = "$MAIN_HOST_URL/OpenAPI/v1/"

        /**隐私条规*/
        val WEB_H5_YIN_SI = "/app/about_yinsi"

        /**在线抓娃娃socket*/
        val WEB_SOCKET_CATCH_DOLL = System.getProperty("app.server.game_ws") ?: "ws://203.0.113.10:9988"

        /**聊天室的地址*/
        val WEB_SOCKET_CHAT_URL = System.getProperty("app.server.chat_ws") ?: "ws://chat.clawgame.example:7272"

        /**拉流地址*/
        val PULL_URL_NORMAL = "rtmp://YOUR_BIZID.liveplay.myqcloud.com/live/YOUR_BIZID_%s"

        /**游戏方法*/
        val H5_GAME_METHOD = (System.getProperty("app.server.h5") ?: "http://m.clawgame.example") + "/novice.html?isapp=1"

        /**二维码图片地址*/
        val QR_CODE_URL = (System.getProperty("app.server.h5") ?: "http://m.clawgame.example") + "/src/img/codeimg.jpg"

        /**在线抓娃娃客服用户名*/
        val CUSTOMERSERVICE_USER_NAME_KEY = "real_name"
        /**在线抓娃娃客服用户头像*/
        val CUSTOMERSERVICE_USER_ICON_KEY = "avatar"


        /*****************others************* */

        /**渠道文件存放地址*/
        val APP_CHANNEL_FILE_DIR = Environment.getExternalStorageDirectory().absolutePath + "/zhuawawa"
        /**渠道文件名称*/
        val APP_CHANNEL_FILE_NAME = "/appChannel.txt"

        /**商城地址*/
        val APP_SHOP_URL = "$MAIN_HOST_URL/segashop/shop.html"

        /**支付宝支付成功代码*/
        val CODE_ALIPAY_CHARGE_SUCCESS = "9000"
        /**支付宝正在处理中代码*/
        val CODE_ALIPAY_CHARGE_LOADING = "8000"
        /**支付宝取消原因代码*/
        val CODE_ALIPAY_CHARGE_CALCEL = "6001"
        /**支付宝网络原因代码*/
        val CODE_ALIPAY_CHARGE_NO_NETWORK = "6002"
    }
}
