/*
 * Incoming WsResponse whose type is required, while content, images, toy name and result may be
 * null.
 */
package com.melvenix.app.data.bean.websocket.chat

import com.melvenix.app.data.bean.websocket.WsResponse

data class WsDanmu(
    val type: String,
    val content: String?,
    val user_img: String?,
    val toy_img: String?,
    val toy_name: String?,
    val result: String?
) : WsResponse
