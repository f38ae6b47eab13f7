package com.melvenix.app.data.bean.websocket

/**
 * 发送的 webSocket 请求实体类的标记接口
 */
interface WsRequest
