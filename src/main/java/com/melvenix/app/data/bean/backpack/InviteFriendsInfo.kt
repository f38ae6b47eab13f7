/*
 * Nullable data holders for invite-friends details, where each details object may nest one share
 * payload of title, content, image and url strings.
 */
package com.melvenix.app.data.bean.backpack

class InviteFriendsInfo {
    data class ShareInfo(
        val title: String?,
        val content: String?,
        val image: String?,
        val url: String?,
    )

    data class InviteFriendsDetails(
        val referee_content: String?,
        val referee_code: String?,
        val referee_value: String?,
        val share: ShareInfo?,
    )
}
