/*
 * Centered confirmation dialog that is not full-width: cancel only closes it, while sure closes it
 * and then runs sureBody if one was given.
 */
package com.melvenix.app.ui.room.dialog

import android.content.Context
import android.view.Gravity
import android.widget.Button
import com.melvenix.app.R
import com.melvenix.app.ui.base.BaseDialog

class TipsChargeDialog(context: Context, private var sureBody: (() -> Unit)?) :
    BaseDialog(true, context) {
    val TAG: String = javaClass.simpleName
    override fun init() {
        clickBtn(findViewById<Button>(R.id.cancel)) {
            dismiss()
        }
        clickBtn(findViewById<Button>(R.id.sure)) {
            // Dismissing first means the dialog is already closing when sureBody runs.
            dismiss()
            sureBody?.invoke()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_tips_charge
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return false
    }

    override fun setGravity(): Int {
        return Gravity.CENTER
    }
}
