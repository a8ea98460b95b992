/*
 * Builder sets the listener on a new fragment; the dialog shows one text row at the bottom of the
 * screen, and clicking it opens the gallery picker. The picked result returns to this fragment,
 * whose onActivityResult checks it and hands the Uri over.
 */
package cn.rongcloud.im.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/** A bottom sheet that picks a picture from the gallery and hands its content Uri to the listener. */
class SelectPictureBottomDialog : DialogFragment() {
    private lateinit var listener: OnSelectPictureListener
    /**
     * Request code for the picker; defaults to 0, and a result is only accepted under the same
     * code.
     */
    private var type = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val album = TextView(requireContext())
        album.text = "从相册选择"
        album.setPadding(48, 48, 48, 48)
        // Started from the fragment, so the platform routes the result back to this fragment's
        // onActivityResult.
        album.setOnClickListener { startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), type) }
        val dialog = Dialog(requireContext())
        dialog.setContentView(album)
        dialog.window!!.setGravity(Gravity.BOTTOM)
        return dialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick, or one with no Uri, is ignored and the sheet stays open.
        if (requestCode == type && resultCode == Activity.RESULT_OK && data?.data != null) {
            listener.onSelectPicture(data.data!!)
            dismiss()
        }
    }

    fun setType(type: Int) {
        this.type = type
    }

    fun interface OnSelectPictureListener {
        fun onSelectPicture(uri: Uri)
    }

    class Builder {
        private val dialog = SelectPictureBottomDialog()

        fun setOnSelectPictureListener(listener: OnSelectPictureListener) = apply { dialog.listener = listener }

        fun build() = dialog
    }
}
