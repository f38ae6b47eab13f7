/*
 * Base for fragments that inflates a subclass-supplied layout, then passes any arguments to
 * parseData and calls init once the view exists. Messages appear as short cyan Snackbars anchored
 * on the subclass's root view. Click helpers use RxBinding with throttleFirst over
 * Consts.TIME_VIEW_THROTTLE milliseconds, and can disable the view, change its text or check a
 * filter first. The BaseUiInterface callbacks share one progress dialog and a forced-logout flow
 * in which a dialog and a timer finish the activity and open LoginActivity. onDestroy disposes
 * that timer and dismisses both dialogs.
 */
package com.melvenix.app.ui.base

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.annotation.AnimRes
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.jakewharton.rxbinding2.view.RxView
import com.melvenix.app.R
import com.melvenix.app.ui.login.LoginActivity
import com.melvenix.app.utils.Consts

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

abstract class BaseFragment : Fragment(), BaseUiInterface {

    /**
     * 进度条dialog
     */
    protected var mProgressDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing the container still lets the root's layout params resolve.
        return inflater.inflate(getLayoutId(), container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // parseData runs only when arguments were set, and always before init, so init can use
        // fields filled from the bundle.
        arguments?.let {
            parseData(it)
        }
        init()
    }

    /**
     * 设置layoutId
     * @return Int
     */
    @LayoutRes
    abstract protected fun getLayoutId(): Int

    /**
     * 界面初始化
     */
    abstract protected fun init()

    /**
     * arguments带过来的数据
     * @param data Bundle
     */
    open protected fun parseData(data: Bundle) {}

    protected val transitionEnterAnim: Int
        @AnimRes
        get() = R.anim.fragment_slide_left_in
    protected val transitionOutAnim: Int
        @AnimRes
        get() = R.anim.fragment_slide_left_out
    protected val transitionLeftInAnim: Int
        @AnimRes
        get() = R.anim.anim_view_left_in
    protected val transitionRightOutAnim: Int
        @AnimRes
        get() = R.anim.fragment_slide_right_out
    protected val viewTransitionInAnim: Int
        @AnimRes
        get() = R.anim.anim_view_in
    protected val viewTransitionRightOutAnim: Int
        @AnimRes
        get() = R.anim.anim_view_out

    /**
     * 获取界面跟布局
     * @return View
     */
    abstract protected fun getRootView(): View

    /**
     * 短暂显示消息  SnackBar 实现
     * @param msg String
     */
    fun toastshort(msg: String) {
        // getRootView() must return a view that is already attached, since the Snackbar is
        // anchored on it; the background is tinted through snackBar.view after creation.
        val snackBar = Snackbar.make(getRootView(), msg, Snackbar.LENGTH_SHORT).setActionTextColor(resources.getColor(R.color.md_white))
        val view = snackBar.view
        view.setBackgroundColor(resources.getColor(R.color.md_cyan_A700))
        snackBar.show()
    }

    /**
     * Same as the String overload, but the text comes from a string resource.
     */
    fun toastshort(@StringRes stringRes: Int) {
        val snackBar = Snackbar.make(getRootView(), stringRes, Snackbar.LENGTH_SHORT).setActionTextColor(resources.getColor(R.color.md_white))
        val view = snackBar.view
        view.setBackgroundColor(resources.getColor(R.color.md_cyan_A700))
        snackBar.show()
    }

    /**
     * 拥塞处理, 所有按钮点击
     * @param view T
     * @param clickFun Function0<Unit>
     */
    protected fun <T : Button> clickBtnAndSetNotEnable(view: T, clickFun: () -> Unit) {
        // throttleFirst lets the first click through and drops any others inside the window, so a
        // quick double tap runs clickFun once. The button is disabled before clickFun runs, and
        // nothing here enables it again, so the caller has to reset isEnabled.
        RxView.clicks(view).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
                .subscribe {
                    view.isEnabled = false
                    clickFun()
                }
    }

    protected fun <T : Button> clickBtnAndSetNotEnable(view: T, changeText: String, clickFun: () -> Unit) {
        RxView.clicks(view).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
                .subscribe {
                    view.isEnabled = false
                    view.text = changeText
                    clickFun()
                }
    }

    protected fun <T : Button> clickBtnAndSetNotEnable(view: T, @StringRes changeTextId: Int, clickFun: () -> Unit) {
        RxView.clicks(view).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
                .subscribe {
                    view.isEnabled = false
                    view.text = resources.getString(changeTextId)
                    clickFun()
                }
    }

    /**
     * filter is checked on each click that passes the throttle; when it returns false the button
     * stays enabled with its text unchanged, but that click still starts a new throttle window.
     */
    protected fun <T : Button> clickBtnAndSetNotEnable(view: T, @StringRes changeTextId: Int, filter: ()-> Boolean, clickFun: () -> Unit) {
        RxView.clicks(view).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (filter()) {
                        view.isEnabled = false
                        view.text = resources.getString(changeTextId)
                        clickFun()
                    }
                }
    }

    /**
     * Same as the first clickBtnAndSetNotEnable, but it accepts any View, not only a Button.
     */
    protected fun <T : View> clickViewAndSetNotEnable(view: T,clickFun: () -> Unit) {
        RxView.clicks(view).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
                .subscribe {
                    view.isEnabled = false
                    clickFun()
                }
    }

    /**
     * 拥塞处理, 所有按钮点击
     * @param view T
     * @param clickFun Function0<Unit>
     */
    protected fun <T : Button> clickBtn(view: T, clickFun: () -> Unit) {
        RxView.clicks(view).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
                .subscribe { clickFun() }
    }

    /**
     * Nothing is disabled here, so clickFun can run again once each throttle window has passed,
     * whenever filter returns true.
     */
    protected fun <T : Button> clickBtn(view: T, filter: () -> Boolean, clickFun: () -> Unit) {
        RxView.clicks(view).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (filter()) clickFun()
                }
    }

    protected fun <T : View> clickView(view: T, filter: () -> Boolean, clickFun: () -> Unit) {
        // The view is made focusable and clickable before the listener is attached, so that views
        // which don't take clicks by default can still be used.
        view.isFocusable = true
        view.isClickable = true
        RxView.clicks(view).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (filter()) clickFun()
                }
    }

    /**
    * 所有View点击
    * @param view T
    * @param clickFun Function0<Unit>
    */
    protected fun <T : View> clickView(view: T, clickFun: () -> Unit) {
        view.isFocusable = true
        view.isClickable = true
        RxView.clicks(view).throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
                .subscribe { clickFun() }
    }

    /**
     * Data errors show the given message, while network and unknown errors show fixed string
     * resources.
     */
    override fun showDataException(msg: String) {
        toastshort(msg)
    }

    /**
     * Does nothing here; subclasses override it to react when loading ends.
     */
    override fun showLoadingComplete() {
    }

    override fun showLoadingDialog(msg: String): Dialog {
        // Only one progress dialog is kept: a dialog that is still showing is dismissed before a
        // new one replaces mProgressDialog.
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
        }
        // indeterminate is true and cancelable is true, so the user can close it with back; the
        // returned dialog is the same one stored in the field.
        mProgressDialog = ProgressDialog.show(context, null, msg, true, true)
        return mProgressDialog!!
    }

    override fun showNetworkException() {
        toastshort(getString(R.string.base_error_network))
    }

    override fun getTargetContext(): Context {
        // Throws when the fragment is not attached, because context is null then.
        return context!!
    }

    /**
     * Started by showOthersPlaceLoginAndStartLoginActivity and disposed in onDestroy.
     */
    protected var timerToLoginActivity: Disposable? = null

    /**
     * 顯示在其他地方登入的dialog, 在其他地方登入, T 秒后跳转登入界面
     */
    protected var toLoginActivityDialog: AlertDialog? = null

    override fun showOthersPlaceLoginAndStartLoginActivity() {
        // The message is formatted with the same number of seconds the timer waits.
        toLoginActivityDialog = AlertDialog.Builder(context)
                .setMessage(getString(R.string.base_error_others_place_login
                        , Consts.TIME_OTHERS_PLACE_LOGIN_START_LOGIN_ACTIVITY))
                .show()

        toLoginActivityDialog?.run {
            // The timer starts only if the dialog is showing. After
            // Consts.TIME_OTHERS_PLACE_LOGIN_START_LOGIN_ACTIVITY seconds it runs on the main
            // thread, dismisses the dialog, finishes the host activity and starts LoginActivity.
            if (isShowing) {
                timerToLoginActivity = Observable.timer(Consts.TIME_OTHERS_PLACE_LOGIN_START_LOGIN_ACTIVITY
                        , TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            toLoginActivityDialog?.dismiss()
                            activity?.finish()
                            // The this@BaseFragment qualifier is needed because inside run, this
                            // is the AlertDialog; context!! would throw if the fragment were
                            // detached.
                            startActivity(LoginActivity.createIntent(this@BaseFragment.context!!, true))
                        }
            }
        }
    }

    override fun showUnknownException() {
        toastshort(getString(R.string.base_error_unknow))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing keeps the pending timer from finishing the activity or reading context after
        // this fragment is destroyed. Its dialogs go with it.
        timerToLoginActivity?.dispose()
        toLoginActivityDialog?.dismiss()
        dismissLoadingDialog()
    }

    /**
     * Does nothing when no dialog was created or it is already closed, so onDestroy can call it
     * every time.
     */
    override fun dismissLoadingDialog() {
        mProgressDialog?.run {
            if (isShowing)
                dismiss()
        }
    }

}
