/*
 * Base for the app's dialogs. onCreate drops the title, inflates the subclass layout and applies
 * outside-touch cancelling. It then makes the window transparent, sets its gravity and width, and
 * only then calls init. Subclasses wire their views in init through the click helpers. Each helper
 * passes the first click in every Consts.TIME_VIEW_THROTTLE milliseconds window.
 */
package com.melvenix.app.ui.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import com.jakewharton.rxbinding2.view.RxView
import com.melvenix.app.utils.Consts

import java.util.concurrent.TimeUnit

/**
 * A dialog built from getLayoutId(), placed by setGravity() and, when isWindowWidthFullScreen(),
 * as wide as the screen. init() runs once, on the first show.
 * @param isCanceledOnTouchOutside whether a touch outside the window closes it
 */
abstract class BaseDialog(private val isCanceledOnTouchOutside: Boolean, context: Context) : Dialog(context) {

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected abstract fun init()

    protected abstract fun isWindowWidthFullScreen(): Boolean

    /**
     * Gravity of the window, e.g. Gravity.BOTTOM.
     */
    protected abstract fun setGravity(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView; the window refuses a feature request once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        window?.let {
            // Transparent, so only the layout's own shapes show and not the default dialog frame.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(setGravity())
            if (isWindowWidthFullScreen()) {
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        // Runs after the content is set, so subclasses can find their views in it.
        init()
    }

    /**
     * 防抖动 : 节流时间之内不能连续执行
     */
    protected fun <T : View> clickView(view: T, clickFun: () -> Unit) {
        view.isFocusable = true
        view.isClickable = true
        // throttleFirst passes the first click and drops the rest until the window ends; if the
        // window were 500 ms, taps at 0, 200 and 600 ms would run clickFun at 0 and 600.
        RxView.clicks(view).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
                .subscribe { clickFun() }
    }

    /**
     * 防抖动 : 节流时间之内不能连续执行
     */
    protected fun <T : Button> clickBtn(view: T, clickFun: () -> Unit) {
        // Same throttling as clickView, but leaves the button's focus and click flags as they are.
        RxView.clicks(view).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
                .subscribe { clickFun() }
    }

    /**
     * 点击后设置View 不可点击
     */
    protected fun <T : View> T.clickViewAndSetNotEnable(clickFun: () -> Unit) {
        RxView.clicks(this).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
                .subscribe {
                    // Disabled before clickFun runs, so the view stays disabled after the throttle
                    // window ends until the subclass enables it again.
                    isEnabled = false
                    clickFun()
                }
    }
}
