package com.melvenix.app.data.bean.backpack

/**
 * Reply to an entered invite number; coin is the new balance, when the server sends one.
 */
data class InputMessage(
    val coin: String?
)
