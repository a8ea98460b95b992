/*
 * Builder writes the message and listener into a fresh fragment, which creates a platform
 * AlertDialog when shown. The listener is lateinit, so a button click on a dialog built without
 * setDialogButtonClickListener throws. Each button passes the listener its own Button view and a
 * null extra, never any data.
 */
package cn.rongcloud.im.ui.dialog

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment

/** A message with confirm and cancel buttons; either calls the listener and closes the dialog. */
class CommonDialog : DialogFragment() {
    private var contentMessage: String? = null
    private lateinit var listener: OnDialogButtonClickListener

    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext()).setMessage(contentMessage)
        .setPositiveButton(android.R.string.ok) { d, which -> listener.onPositiveClick((d as AlertDialog).getButton(which), null) }
        .setNegativeButton(android.R.string.cancel) { d, which -> listener.onNegativeClick((d as AlertDialog).getButton(which), null) }
        .create()

    interface OnDialogButtonClickListener {
        fun onPositiveClick(v: View, extra: Bundle?)

        fun onNegativeClick(v: View, extra: Bundle?)
    }

    class Builder {
        private val dialog = CommonDialog()

        fun setContentMessage(message: String) = apply { dialog.contentMessage = message }

        fun setDialogButtonClickListener(listener: OnDialogButtonClickListener) = apply { dialog.listener = listener }

        fun build() = dialog
    }
}
