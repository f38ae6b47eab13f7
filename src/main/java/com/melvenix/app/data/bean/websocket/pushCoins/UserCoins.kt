/*
 * Holds a user's coin and bean amounts, either of which may be null.
 */
package com.melvenix.app.data.bean.websocket.pushCoins

data class UserCoins(val coin: Long?, val bean: Long?)
