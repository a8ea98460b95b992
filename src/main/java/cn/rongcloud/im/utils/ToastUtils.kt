/*
 * Shows a short toast through App.context, so callers need no context.
 */
package cn.rongcloud.im.utils

import android.widget.Toast
import cn.rongcloud.im.App

object ToastUtils {
    fun showToast(text: String?) = Toast.makeText(App.context, text, Toast.LENGTH_SHORT).show()
}
