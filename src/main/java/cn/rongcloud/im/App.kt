/*
 * Keeps the Application from onCreate as a static context; ToastUtils shows its toasts with it.
 */
package cn.rongcloud.im

import android.app.Application
import android.content.Context

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        lateinit var context: Context
    }
}
