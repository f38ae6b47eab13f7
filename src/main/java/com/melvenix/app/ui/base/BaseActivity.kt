/*
 * Base activity that gives each screen its shared UI behaviour. On creation it hands the launching
 * intent to parseIntentData, sets the subclass layout and then calls init; later intents are
 * parsed again with the flag set to true. It adds slide transitions to every start and finish,
 * shows Snackbar messages on the subclass root view, and answers the BaseUiInterface loading and
 * error callbacks using one tracked progress dialog. The RxBinding click helpers drop repeat
 * clicks inside Consts.TIME_VIEW_THROTTLE. Two Rx timers, the kick-out redirect and the
 * double-click window, are kept in fields so onDestroy can dispose them.
 */
package com.melvenix.app.ui.base

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.AnimRes
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button

import com.jakewharton.rxbinding2.view.RxView
import com.melvenix.app.R
import com.melvenix.app.ui.login.LoginActivity
import com.melvenix.app.utils.Consts
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock

import me.imid.swipebacklayout.lib.app.SwipeBackActivity

/**
 * Subclasses supply the layout id, the init step and the root view that every Snackbar attaches
 * to.
 */
abstract class BaseActivity : SwipeBackActivity(), BaseUiInterface {

  // 当前进度对话框
  private var mProgressDialog: Dialog? = null

  // 用户在其他设备上登录
  private var toLoginActivityDialog: AlertDialog? = null
  /**
   * Kept so onDestroy can dispose the countdown; otherwise it could finish the screen and start
   * login after the activity is gone.
   */
  private var timerToLoginActivity: Disposable? = null

  /**
   * 双击
   */
  private var isDoubleClick: Boolean = false
  /**
   * Non-null only while a double-click window is open; it always changes together with
   * isDoubleClick.
   */
  private var doubleClick: Disposable? = null

  @LayoutRes
  protected abstract fun getLayoutId(): Int

  /**
   * Runs at the end of onCreate, after setContentView, so the views from the layout can be looked
   * up here.
   */
  protected abstract fun init()
  protected abstract fun getRootView(): View

  /**
   * The cast is unchecked, so a wrong T fails only where the result is used as that type; inside,
   * findViewById resolves to the activity's own member because members win over extensions.
   */
  @Suppress("UNCHECKED_CAST")
  protected fun <T : View> AppCompatActivity.findViewById(id: Int): T = findViewById(id) as T

  override fun getTargetContext(): Context {
    return this@BaseActivity
  }

  override fun splashGoLogin() {
    // Sends the call to the default body in BaseUiInterface.
    super<BaseUiInterface>.splashGoLogin()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Runs before setContentView and init, so fields that a subclass fills from the intent are
    // ready when init reads them.
    parseIntentData(intent, false)
    setContentView(getLayoutId())
    init()
  }

  /**
   * 进入界面动画
   */
  @AnimRes
  protected fun getTransitionEnterAnim(): Int {
    return R.anim.fragment_slide_left_in
  }

  /**
   * 推出界面的动画
   */
  @AnimRes
  protected fun getTransitionOutAnim(): Int {
    return R.anim.fragment_slide_left_out
  }

  /**
   * 进入界面向左推动
   */
  @AnimRes
  protected fun getTransitionLeftInAnim(): Int {
    return R.anim.anim_view_left_in
  }

  /**
   * 推出界面的动画 向有推出
   */
  @AnimRes
  protected fun getTransitionRightOutAnim(): Int {
    return R.anim.fragment_slide_right_out
  }

  /**
   * 界面View-->进入动画
   */
  @AnimRes
  protected fun getViewTransitionInAnim(): Int {
    return R.anim.anim_view_in
  }

  /**
   * 界面View-->结束动画
   */
  @AnimRes
  protected fun getViewTransitionRightOutAnim(): Int {
    return R.anim.anim_view_out
  }

  /**
   * Every start made through this class gets the enter and out slide animations.
   */
  override fun startActivity(intent: Intent) {
    super.startActivity(intent)
    overridePendingTransition(getTransitionEnterAnim(), getTransitionOutAnim())
  }

  override fun startActivityForResult(intent: Intent, requestCode: Int) {
    super.startActivityForResult(intent, requestCode)
    overridePendingTransition(getTransitionEnterAnim(), getTransitionOutAnim())
  }

  /**
   * Short Snackbar on getRootView() with white action text and a cyan background; the overload
   * below does the same for a string resource.
   */
  fun toastshort(msg: String) {
    val snackbar = Snackbar.make(getRootView(), msg, Snackbar.LENGTH_SHORT)
      .setActionTextColor(resources.getColor(R.color.md_white))
    snackbar.view.setBackgroundColor(resources.getColor(R.color.md_cyan_A700))
    snackbar.show()
  }

  fun toastshort(@StringRes stringRes: Int) {
    val snackbar = Snackbar.make(getRootView(), stringRes, Snackbar.LENGTH_SHORT)
      .setActionTextColor(resources.getColor(R.color.md_white))
    snackbar.view.setBackgroundColor(resources.getColor(R.color.md_cyan_A700))
    snackbar.show()
  }

  /**
   * Stays until dismissed; the action's empty handler is enough, because tapping a Snackbar action
   * dismisses it.
   */
  fun toast(@StringRes stringRes: Int, @StringRes btn: Int) {
    val snackbar = Snackbar.make(getRootView(), stringRes, Snackbar.LENGTH_INDEFINITE)
      .setActionTextColor(resources.getColor(R.color.md_white))
      .setAction(btn) {}
    snackbar.view.setBackgroundColor(resources.getColor(R.color.md_cyan_A700))
    snackbar.show()
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    parseIntentData(intent, true)
  }

  /**
   * Empty hook: it is called with false from onCreate and with true from onNewIntent.
   */
  protected open fun parseIntentData(intent: Intent?, isFromNewIntent: Boolean) {

  }

  /**
   * 加锁执行
   */
  protected inline fun <T> lockFun(lock: Lock, body: () -> T): T {
    // The lock is taken before try, so the finally block unlocks only a lock that is held; an
    // exception from body still propagates after unlocking.
    lock.lock()
    try {
      return body()
    } finally {
      lock.unlock()
    }
  }

  /**
   * 点击后设置Button 不可点击 ->一般用于提交时按钮执行请求 请求完成后需要设置为可以被点击
   */
  protected inline fun <T : Button> clickBtnAndSetNotEnable(view: T, crossinline clickFun: () -> Unit) {
    // throttleFirst lets the first click through and drops the rest within the window; the view
    // stays disabled after the click.
    RxView.clicks(view)
      .throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
      .subscribe {
        view.isEnabled = false
        clickFun.invoke()
      }
  }

  /**
   * 点击后设置Button 不可点击 ->一般用于提交时按钮执行请求 请求完成后需要设置为可以被点击
   */
  protected inline fun <T : Button> clickBtnAndSetNotEnable(view: T, changeText: String, crossinline clickFun: () -> Unit) {
    RxView.clicks(view)
      .throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
      .subscribe {
        view.isEnabled = false
        view.text = changeText
        clickFun.invoke()
      }
  }

  /**
   * 点击后设置Button 不可点击 ->一般用于提交时按钮执行请求 请求完成后需要设置为可以被点击
   */
  protected inline fun <T : Button> clickBtnAndSetNotEnable(view: T, @StringRes changeTextId: Int, crossinline clickFun: () -> Unit) {
    RxView.clicks(view)
      .throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
      .subscribe {
        view.isEnabled = false
        view.text = resources.getString(changeTextId)
        clickFun.invoke()
      }
  }

  /**
   * 点击后设置Button 不可点击 ->一般用于提交时按钮执行请求 请求完成后需要设置为可以被点击
   * @param changeTextId          需要替换的文字 String id
   * @param filter                前置条件
   * @param clickFun              执行的方法
   */
  protected inline fun <T : Button> clickBtnAndSetNotEnable(view: T, @StringRes changeTextId: Int, crossinline filter: () -> Boolean, crossinline clickFun: () -> Unit) {
    RxView.clicks(view)
      .throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
      .subscribe {
        // When filter returns false, the button stays enabled with its text unchanged, so the user
        // can tap again.
        if (filter.invoke()) {
          view.isEnabled = false
          view.text = resources.getString(changeTextId)
          clickFun.invoke()
        }
      }
  }
  /**
   * Without a distinct JvmName this extension and the member overload would both compile to
   * (Button, Int, Function0) and clash on the JVM; the same holds for the next line.
   */
  @JvmName("clickBtnAndSetNotEnableExt") protected inline fun <T : Button> T.clickBtnAndSetNotEnable(@StringRes changeTextId: Int, crossinline clickFun: () -> Unit) = clickBtnAndSetNotEnable(this, changeTextId, clickFun)
  @JvmName("clickBtnAndSetNotEnableExt") protected inline fun <T : Button> T.clickBtnAndSetNotEnable(@StringRes changeTextId: Int, crossinline filter: () -> Boolean, crossinline clickFun: () -> Unit) = clickBtnAndSetNotEnable(this, changeTextId, filter, clickFun)

  /**
   * 点击后设置View 不可点击
   */
  protected inline fun <T : View> clickViewAndSetNotEnable(view: T, crossinline clickFun: () -> Unit) {
    RxView.clicks(view)
      .throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
      .subscribe {
        view.isEnabled = false
        clickFun.invoke()
      }
  }
  @JvmName("clickViewAndSetNotEnableExt") protected inline fun <T : View> T.clickViewAndSetNotEnable(crossinline clickFun: () -> Unit) = clickViewAndSetNotEnable(this, clickFun)

  /**
   * 防抖动 : 节流时间之内不能连续执行
   */
  protected inline fun <T : Button> clickBtn(view: T, crossinline clickFun: () -> Unit) {
    RxView.clicks(view)
      .throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
      .subscribe {
        clickFun.invoke()
      }
  }

  /**
   * 防抖动 : 节流时间之内不能连续执行
   * @param filter  执行方法前先判断条件
   */
  protected inline fun <T : Button> clickBtn(view: T, crossinline filter: () -> Boolean, crossinline clickFun: () -> Unit) {
    RxView.clicks(view)
      .throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
      .subscribe {
        if (filter.invoke()) {
          clickFun.invoke()
        }
      }
  }

  /**
   * 防抖动 : 节流时间之内不能连续执行
   */
  protected inline fun <T : View> clickView(view: T, crossinline clickFun: () -> Unit) {
    // Making the view clickable lets plain views such as layouts emit clicks; focusability is set
    // too.
    view.isFocusable = true
    view.isClickable = true
    RxView.clicks(view)
      .throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
      .subscribe {
        clickFun.invoke()
      }
  }
  @JvmName("clickViewExt") protected inline fun <T : View> T.clickView(crossinline clickFun: () -> Unit) = clickView(this, clickFun)

  /**
   * 防抖动 : 节流时间之内不能连续执行
   * @param filter  执行方法前先判断条件
   */
  protected inline fun <T : View> clickView(view: T, crossinline filter: () -> Boolean, crossinline clickFun: () -> Unit) {
    view.isFocusable = true
    view.isClickable = true
    RxView.clicks(view)
      .throttleFirst(Consts.TIME_VIEW_THROTTLE, TimeUnit.MILLISECONDS)
      .subscribe {
        if (filter.invoke()) {
          clickFun.invoke()
        }
      }
  }

  /**
   * 数据解析异常
   */
  override fun showDataException(msg: String) {
    toastshort(msg)
  }

  /**
   * 显示加载完成
   */
  override fun showLoadingComplete() {
  }

  /**
   * 显示加载进度框
   * @param msg 提示框文字
   */
  override fun showLoadingDialog(msg: String): Dialog {
    // Any dialog already showing is dismissed before the field is replaced, so
    // dismissLoadingDialog always refers to the only one on screen.
    if (null != mProgressDialog) {
      if (mProgressDialog!!.isShowing) {
        mProgressDialog?.dismiss()
      }
    }
    // Arguments: no title, indeterminate, and cancelable, so the back key can close it.
    mProgressDialog = ProgressDialog.show(this@BaseActivity, null, msg, true, true)
    return mProgressDialog!!
  }

  /**
   * 显示网络异常
   */
  override fun showNetworkException() {
    val tipStr = getString(R.string.base_error_network)
    toastshort(tipStr)
  }

  /**
   * 显示用户在其他设备上登录 -> 踢线
   */
  override fun showOthersPlaceLoginAndStartLoginActivity() {
    // The message is formatted with the countdown in seconds; the button only dismisses the
    // loading dialog, and the alert closes itself.
    toLoginActivityDialog = AlertDialog.Builder(this@BaseActivity)
      .setMessage(getString(R.string.base_error_others_place_login, Consts.TIME_OTHERS_PLACE_LOGIN_START_LOGIN_ACTIVITY))
      .setPositiveButton(R.string.tips_sure) { _, _ ->
        dismissLoadingDialog()
      }.show()
    // The countdown runs whether or not the user taps the button; Observable.timer emits on a
    // background scheduler, hence observeOn the main thread before touching the UI.
    if (null != toLoginActivityDialog) {
      //开始计时 跳转到登录界面
      timerToLoginActivity = Observable.timer(Consts.TIME_OTHERS_PLACE_LOGIN_START_LOGIN_ACTIVITY, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          if (null != toLoginActivityDialog) {
            toLoginActivityDialog?.dismiss()
          }
          // Both finish and startActivity are overridden here, so each adds its own transition.
          finish()
          startActivity(LoginActivity.createIntent(this@BaseActivity, true))
        }
    }
  }

  /**
   * 显示未知的异常
   */
  override fun showUnknownException() {
    val tipStr = getString(R.string.base_error_unknow)
    toastshort(tipStr)
  }

  /**
   * Disposing both timers stops their callbacks from running against a destroyed activity.
   */
  override fun onDestroy() {
    super.onDestroy()
    timerToLoginActivity?.apply {
      dispose()
    }
    doubleClick?.apply {
      dispose()
    }
  }

  /**
   * 隐藏加载进度对话框
   */
  override fun dismissLoadingDialog() {
    // Null means no loading dialog has been shown yet.
    if (null == mProgressDialog) {
      return
    }
    // Exceptions from dismiss are swallowed, so callers never fail here.
    try {
      if (mProgressDialog!!.isShowing) {
        mProgressDialog?.dismiss()
      }
    } catch (e: java.lang.Exception) {
      // 关闭失败时忽略
    }
  }

  override fun onResume() {
    super.onResume()
    // Starts the MobclickAgent session for this screen; onPause ends it.
    MobclickAgent.onResume(this@BaseActivity)
  }

  override fun onPause() {
    super.onPause()
    MobclickAgent.onPause(this@BaseActivity)
  }


  override fun finish() {
    super.finish()
    // Every finish, including the one inside the kick-out timer, uses the enter animation with the
    // right-out exit.
    overridePendingTransition(getTransitionEnterAnim(), getTransitionRightOutAnim())
  }

  /**
   * 结束页面动画 : 向左推出
   */
  protected fun finishAndLeftOut() {
    finish()
    // This second call replaces the transition that finish just set, giving a left-out exit
    // instead.
    overridePendingTransition(getTransitionEnterAnim(), getTransitionOutAnim())
  }

  /**
   * 结束页面动画 : 向右推出
   */
  protected fun finishAndRightOut() {
    finish()
    overridePendingTransition(getTransitionEnterAnim(), getTransitionRightOutAnim())
  }

  /**
   * 双击
   */
  protected fun doubleClick(view: View, doubleClicks: () -> Unit) {
    // A first tap arms a window of Consts.TIME_DOUBLE_CLICK seconds, and a second tap inside it
    // runs doubleClicks. For example, with a value of 1, taps 0.4 s apart fire, while taps 1.5 s
    // apart just start a new window. The timer's reset runs on the main thread, after or before a
    // tap, never during one.
    view.isFocusable = true
    view.isClickable = true
    // Replaces any click listener already on the view, including one installed by the Rx click
    // helpers above.
    view.setOnClickListener {
      if (isDoubleClick) {
        // 关闭计时器
        doubleClicks.invoke()
        // The second tap closes the window: the flag is cleared and the timer cancelled, so a
        // third tap starts a new window.
        isDoubleClick = false
        if (null != doubleClick) {
          doubleClick?.dispose()
        }
        doubleClick = null
      } else {
        // The first tap opens the window and starts the timer that will close it.
        isDoubleClick = true
        //计时器
        doubleClick = Observable.timer(Consts.TIME_DOUBLE_CLICK, TimeUnit.SECONDS)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe {
            // The timeout closes the window, so the next tap counts as a first tap again.
            isDoubleClick = false
            if (null != doubleClick) {
              doubleClick?.dispose()
            }
            doubleClick = null
          }
      }
    }
  }
}
