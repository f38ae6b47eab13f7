/*
 * A full-width dialog anchored to the bottom shows the amount and lets the user pick WeChat or
 * Alipay. It passes that choice to the callback along with the amount and the coins as integers,
 * then closes.
 */
package com.melvenix.app.ui.home_page.recharge

import android.content.Context
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.melvenix.app.R
import com.melvenix.app.ui.base.BaseDialog

/**
 * 描述：选择充值方式的dialog
 */
class RechargeTypeDialog constructor(
    context: Context,
    private val rmb: String,
    private val coin: String,
    private var callback: ((type: RechargeType, rmb: Int, coin: Int) -> Unit)?
) : BaseDialog(true, context) {

    override fun init() {
        clickView(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_money).text = rmb
        clickView(findViewById<RelativeLayout>(R.id.rl_wechat)) {
            callback?.let {
                // rmb and coin are parsed only on click, so a non-integer string throws
                // NumberFormatException here.
                it(RechargeType.WECHAT, rmb.toInt(), coin.toInt())
                dismiss()
            }
        }
        clickView(findViewById<RelativeLayout>(R.id.rl_alipay)) {
            callback?.let {
                it(RechargeType.ALIPAY, rmb.toInt(), coin.toInt())
                dismiss()
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the callback after dismissal drops the dialog's reference to it and turns any
        // later click into a no-op.
        callback = null
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_recharge_type
    }

    override fun isWindowWidthFullScreen(): Boolean = true

    override fun setGravity(): Int = Gravity.BOTTOM
}
