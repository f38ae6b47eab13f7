package com.melvenix.app.data.bean.main

/**
 * url is matched against BannerFilterType to pick the screen a tap opens.
 */
data class BannerBean(
    val image: String?,
    val url: String
)
