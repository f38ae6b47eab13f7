/*
 * Fixed dp sizes shared by the danmaku avatar icon and the coloured band drawn behind its text.
 */
package com.melvenix.app.ui.danmu

/**
 * 弹幕中的常量
 */
class DanmuConst {

    companion object {
        /**
         * 用户头像的宽高一样
         */
        val ICON_USER_WIDTH = 40
        val ICON_USER_HEIGHT = 40

        val ICON_FRAME_HEIGHT = 25

        /**
         * 图标和背景在左右都需要留出空间，这里仅代表右侧需要多出来的空间
         */
        val ICON_FRAME_RIGHT_PADDING = 20

    }
}
