/*
 * setInputHint and setInputDialogListener must both run before the dialog is shown, as
 * onCreateDialog reads the hint and the first confirm click calls the listener.
 */
package cn.rongcloud.im.ui.dialog

import android.app.AlertDialog
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment

/** One input field; confirm hands it to the listener, which answers true to close the dialog. */
class SimpleInputDialog : DialogFragment() {
    private var inputHint: String? = null
    private lateinit var listener: InputDialogListener

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val input = EditText(requireContext())
        // ExpressActivityTest finds the field inside the dialog by this id.
        input.id = android.R.id.edit
        input.hint = inputHint
        // A null handler here keeps the default click from closing the dialog; the real one is
        // attached once it shows.
        val dialog = AlertDialog.Builder(requireContext()).setView(input).setPositiveButton(android.R.string.ok, null).create()
        dialog.setOnShowListener {
            // getButton has a button only after show; a false answer keeps the dialog open with
            // the text kept.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { if (listener.onConfirmClicked(input)) dismiss() }
        }
        return dialog
    }

    fun setInputHint(hint: String) {
        inputHint = hint
    }

    fun setInputDialogListener(listener: InputDialogListener) {
        this.listener = listener
    }

    interface InputDialogListener {
        fun onConfirmClicked(input: EditText): Boolean
    }
}
