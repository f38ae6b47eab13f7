/*
 * String result codes that history rows compare each item's result against.
 */
package com.melvenix.app.ui.room.history

enum class ResultType(val status: String) {
    FAILED("0"),
    SUCCESS("1")
}
