/*
 * Callback contract the invite presenter uses to push loaded invite details to its screen, on top
 * of BaseUiInterface.
 */
package com.melvenix.app.ui.home_page.invite

import com.melvenix.app.data.bean.backpack.InviteFriendsInfo
import com.melvenix.app.ui.base.BaseUiInterface

interface InviteFriendsUiInterface : BaseUiInterface {
    fun showInviteInfo(info: InviteFriendsInfo.InviteFriendsDetails)
}
