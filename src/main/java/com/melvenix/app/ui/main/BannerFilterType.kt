/*
 * URL prefixes that decide which screen a tapped banner link opens.
 */
package com.melvenix.app.ui.main

enum class BannerFilterType(val uri:String){
    FILTER_CHARGE("app://recharge"),
    FILTER_INVIATION("app://invitation"),
    FILTER_WEB1("http://"),
    FILTER_WEB2("https://"),
    FILTER_WEB3("www.")
}
