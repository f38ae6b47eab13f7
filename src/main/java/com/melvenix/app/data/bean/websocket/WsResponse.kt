package com.melvenix.app.data.bean.websocket

/**
 * 收到的 webSocket 响应实体类的标记接口
 */
interface WsResponse
