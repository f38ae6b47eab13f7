/*
 * A full-width, bottom-anchored dialog for typing a free-text complaint. About 200 ms after init
 * it focuses the input and opens the soft keyboard. While the user types, it keeps the send button
 * enabled only when the field is non-empty and shows the current length. On send it passes the
 * trimmed text to the callback held in getMsg and closes. Dismissing cancels the pending keyboard
 * timer and drops the callback, so nothing reaches the caller afterwards.
 */
package com.melvenix.app.ui.room.state

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.melvenix.app.R
import com.melvenix.app.ui.base.BaseDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class EditStateDialog(context: Context, getMsg: ((String) -> Unit)?) : BaseDialog(true, context) {
    private var getMsg: ((String) -> Unit)? = null
    private var timer: Disposable? = null
    override fun init() {
        // Observable.timer emits on a background scheduler by default, so observeOn moves the
        // focus and keyboard calls to the main thread. The disposable is kept so dismiss can
        // cancel them if they have not run yet.
        timer = Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            findViewById<EditText>(R.id.et_msg).requestFocus()//抢占焦点
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
            imm.showSoftInput(findViewById<EditText>(R.id.et_msg), 0);//显示键盘
        }
        // The field starts empty, so send starts disabled. Only onTextChanged turns it back on.
        findViewById<Button>(R.id.btn_send_msg).isEnabled = false
        findViewById<EditText>(R.id.et_msg).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Enabling and the length both use the untrimmed text. For example, "  " enables
                // send and shows length 2, but the callback then receives "".
                findViewById<Button>(R.id.btn_send_msg).isEnabled = !TextUtils.isEmpty(findViewById<EditText>(R.id.et_msg).text)
                findViewById<TextView>(R.id.tv_num).text = context.getString(R.string.activity_state_dialog_text_length, findViewById<EditText>(R.id.et_msg).text.length)
            }

        })
        findViewById<TextView>(R.id.tv_num).text = context.getString(R.string.activity_state_dialog_text_length, 0)
        findViewById<Button>(R.id.btn_send_msg).clickViewAndSetNotEnable {
            // The callback runs before dismiss, because dismiss sets getMsg to null and a later
            // invoke would do nothing.
            this.getMsg?.invoke(findViewById<EditText>(R.id.et_msg).text.trim().toString())
            dismiss()
        }
    }

    override fun isWindowWidthFullScreen() = true

    override fun getLayoutId() = R.layout.dialog_state

    override fun setGravity() = Gravity.BOTTOM

    init {
        // The constructor parameter shadows the property, so the assignment goes through this.
        // Only dismiss clears it.
        this.getMsg = getMsg
    }

    /**
     * Disposing here stops a keyboard request that is still pending. Nulling getMsg stops any
     * later send from calling back into the activity.
     */
    override fun dismiss() {
        super.dismiss()
        timer?.dispose()
        this.getMsg = null
    }
}
