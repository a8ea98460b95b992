package cn.rongcloud.im.ui.activity

import android.os.Bundle
import cn.rongcloud.im.R

/** The ID card step of the merchant authentication. */
class AuthenticationActivity : TitleBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step)
        titleBar.setTitle(R.string.seal_authentication_text_title)
    }
}
