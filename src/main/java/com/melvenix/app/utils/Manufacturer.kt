/*
 * Lists two phone makers, each holding its name text in info.
 */
package com.melvenix.app.utils

enum class Manufacturer(val info: String) {
    /**小米手机*/
    XIAOMI("Xiaomi"),
    /**魅族手机*/
    MEIZU("Meizu")
}
