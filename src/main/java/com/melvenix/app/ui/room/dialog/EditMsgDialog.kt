/*
 * Bottom-anchored, full-width dialog for typing a message and passing it to sendFun. Each show()
 * schedules the keyboard to open after 200 ms, disables the send button, and wires the send click
 * plus a text watcher that enables the button only while the field is non-empty. Sending passes
 * the trimmed text, dismisses, then clears the field.
 */
package com.melvenix.app.ui.room.dialog

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import com.melvenix.app.R
import com.melvenix.app.ui.base.BaseDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class EditMsgDialog(context: Context, private var sendFun: ((msg: String) -> Unit)?) : BaseDialog(false, context) {
    override fun init() {

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_edit_msg
    }

    override fun isWindowWidthFullScreen(): Boolean {
        return true
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * Pending keyboard-open task, kept so dismiss() can cancel it if the dialog closes within the
     * 200 ms delay.
     */
    private var timer: Disposable? = null
    override fun show() {
        super.show()
        // Open the soft keyboard shortly after the dialog is shown
        timer = Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val imm: InputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            findViewById<EditText>(R.id.et_msg).requestFocus()
            imm.showSoftInput(findViewById<EditText>(R.id.et_msg), 0)
        }
        // Starts disabled; the watcher below re-enables it once text is typed.
        findViewById<Button>(R.id.btn_send_msg).isEnabled = false
        clickView(findViewById<Button>(R.id.btn_send_msg)) {
            // With a null sendFun the click does nothing and the dialog stays open.
            if (sendFun != null) {
                sendFun!!(findViewById<EditText>(R.id.et_msg).text.trim().toString())
                dismiss()
                // Clearing after dismiss fires the watcher with empty text, so the button is
                // disabled again for the next show.
                findViewById<EditText>(R.id.et_msg).text.clear()
            }
        }
        findViewById<EditText>(R.id.et_msg).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<Button>(R.id.btn_send_msg).isEnabled = !TextUtils.isEmpty(s)
            }
        })

    }

    override fun dismiss() {
        super.dismiss()
        // Disposing here stops the delayed requestFocus and showSoftInput from running after the
        // dialog has closed.
        timer?.dispose()
    }
}
