/*
 * Maps feedback states to the string codes compared against a record's state field.
 */
package com.melvenix.app.ui.room.catch_details

enum class RepresentationStatus(val status: String) {
    REPRESENTATIONS("0"),    // 允许反馈
    REPRESENTATION("1"),     //游戏成功，申请返还代币
    REPRESENTATIONING("2"),  //返还申请中反馈
    REPRESENTATIONED("3");   // 返还申请成功反馈
}
