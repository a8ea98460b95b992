package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.os.Bundle

/** Hands scanning to a scanner app and opens the express query for the code it reads. */
class ScanActivity : TitleBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivityForResult(Intent("com.google.zxing.client.android.SCAN"), 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            startActivity(Intent(this, ExpressActivity::class.java)
                .putExtra("express_number", data.getStringExtra("SCAN_RESULT")))
        }
        finish()
    }
}
