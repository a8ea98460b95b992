/*
 * Puts the shared step layout, the one AuthenticationActivity also uses, under the base title bar
 * and titles it for the fee.
 */
package cn.rongcloud.im.ui.activity

import android.os.Bundle
import cn.rongcloud.im.R

/** The fee step of the merchant authentication. */
class PayActivity : TitleBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step)
        titleBar.setTitle(R.string.seal_pay_text_title)
    }
}
