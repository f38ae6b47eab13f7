/*
 * Selects which form FeedBackActivity shows, passed as a Serializable Intent extra.
 */
package com.melvenix.app.ui.home_page.feedback

enum class InstanceType{
    FEED_BACK,ADD_INVITE_NUM
}
