/*
 * Button handlers call the lateinit listener, so setDialogListener must run before a click:
 * positive calls onRecollect, negative onReturn, and the dialog closes after either.
 */
package cn.rongcloud.im.ui.widget

import android.app.AlertDialog
import android.content.Context

/** Shown when face collection times out: collect again, or return. */
class TimeoutDialog(context: Context) : AlertDialog(context) {
    private lateinit var listener: OnTimeoutDialogClickListener

    init {
        setMessage("人脸采集超时")
        setButton(BUTTON_POSITIVE, "重新采集") { _, _ -> listener.onRecollect() }
        setButton(BUTTON_NEGATIVE, "返回") { _, _ -> listener.onReturn() }
    }

    fun setDialogListener(listener: OnTimeoutDialogClickListener) {
        this.listener = listener
    }

    interface OnTimeoutDialogClickListener {
        fun onRecollect()

        fun onReturn()
    }
}
