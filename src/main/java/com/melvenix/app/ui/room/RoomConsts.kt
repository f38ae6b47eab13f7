/*
 * Holds room constants in a companion object: one integer value and three string codes.
 */
package com.melvenix.app.ui.room

class RoomConsts {
    companion object {
        val TYPE_CAN_PALY:Int = 1
        val CODE_GAME_MACHINE_NOT_EXIST = "1"
        val CODE_USER_MONEY_NO_ENOUGH   = "2"
        val CODE_GAME_MACHINE_ERROR     = "3"
    }
}
