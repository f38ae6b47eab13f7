/*
 * Centered, full-width dialog reporting whether an attempt succeeded. init() fills the title,
 * secondary text and both button labels according to isSuccess. On success the title includes
 * giftName. On failure the title includes money formatted by LocalFormat, and the secondary text
 * includes the stored invite info's referee_value when that info exists. The sure button runs the
 * agagin callback and closes the dialog, and dismiss() drops the callback.
 */
package com.melvenix.app.ui.room.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.melvenix.app.R
import com.melvenix.app.data.sharepreferences.SharePreferenceHelper
import com.melvenix.app.ui.base.BaseDialog
import com.melvenix.app.utils.LocalFormat

@SuppressLint("ResourceAsColor")
class ResultDialog(
    context: Context,
    private val isSuccess: Boolean,
    private val money: Long,
    private val giftName: String,
    private var agagin: (() -> Unit)?
) : BaseDialog(false, context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_result
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    override fun setGravity(): Int {
        return Gravity.CENTER
    }

    override fun init() {
        findViewById<ImageButton>(R.id.close).setOnClickListener {
            dismiss()
        }
        //分享
        clickBtn(findViewById(R.id.share)) {
            SharePreferenceHelper.getInviteInfo()
            dismiss()
        }
        // The cover's selected state carries the outcome: true on success, false on failure.
        findViewById<ImageView>(R.id.cover).isSelected = (isSuccess)
        clickBtn(findViewById<Button>(R.id.sure)) {
            // Invoked before dismiss(), because dismiss() sets agagin to null.
            agagin?.invoke()
            dismiss()
        }
        if (isSuccess) {
            findViewById<TextView>(R.id.second).text = context.resources.getString(R.string.activity_room_dialog_success_tips)
            findViewById<Button>(R.id.sure).text = context.resources.getString(R.string.activity_room_dialog_result_success_later)
            // The string resource is formatted with giftName as its argument.
            findViewById<TextView>(R.id.title).text = context.getString(R.string.activity_room_dialog_success, giftName)
            findViewById<Button>(R.id.share).text = context.getString(R.string.activity_room_dialog_share_now)
        } else {
            // 分享文案替换
            val inviteInfo = SharePreferenceHelper.getInviteInfo()
            // Without invite info, the secondary text keeps whatever the layout defines.
            if (inviteInfo != null) {
                findViewById<TextView>(R.id.second).text =
                    context.getString(R.string.activity_room_dialog_failed_tips, inviteInfo.referee_value)
            }
            findViewById<Button>(R.id.share).text = context.getString(R.string.activity_room_dialog_invite_now)
            // money is a Long and is turned into display text by LocalFormat.formatMoney before
            // being inserted into the failure title.
            findViewById<TextView>(R.id.title).text =
                context.resources.getString(R.string.activity_room_dialog_failed, LocalFormat.formatMoney(context, money))
            findViewById<Button>(R.id.sure).text = context.resources.getString(R.string.activity_room_dialog_result_failed_later)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Releasing the callback means it cannot run after the dialog has closed, and the dialog
        // no longer holds whatever the lambda captured.
        agagin = null

    }
}
