package com.melvenix.app.data.bean.main

/**
 * postage is a string; it is parsed as an int when an order is posted.
 */
data class AppConfig(
    val postage: String?
)
