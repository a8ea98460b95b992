/*
 * Runs the face-verification step of identity authentication. It initialises the face SDK on
 * creation and checks camera and storage permissions. It then opens a liveness capture screen and
 * sends the returned image string through UserInfoViewModel for face authentication. A successful
 * check triggers an authentication-status query, and the status observer routes the user to the ID
 * step, payment or the result screen. The status query also runs on every resume, so coming back
 * to this screen re-evaluates where to go.
 */
package cn.rongcloud.im.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.rongcloud.im.R
import cn.rongcloud.im.model.AuthStatusBean
import cn.rongcloud.im.model.Resource
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.net.HttpClientManager
import cn.rongcloud.im.net.service.UserService
import cn.rongcloud.im.ui.dialog.CommonDialog
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import com.baidu.idl.face.platform.FaceConfig
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.listener.IInitCallback

/**
 * 人脸认证
 */
class AuthenticationFaceActivity : TitleBaseActivity() {

    private lateinit var userService: UserService
    private lateinit var userInfoViewModel: UserInfoViewModel
    private var bmpStr = "" // 人脸图像
    private var isF = false
    private var name = ""
    private var idCard = ""
    private var validDate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_face)
        initView()
        initViewModel()
        initLicense();
    }

    private fun initView() {
        // Missing extras fall back to empty strings, so these three fields are never null.
        idCard = intent.getStringExtra("idCard") ?: ""
        name = intent.getStringExtra("name") ?: ""
        validDate = intent.getStringExtra("validDate") ?: ""
        getTitleBar().setTitle(R.string.seal_authentication_face_text_title)
        //创建请求client
        val client = HttpClientManager.getInstance(this).client
        //请求service
        userService = client.createService(UserService::class.java)
        //开始认证
        findViewById<TextView>(R.id.tv_verify).setOnClickListener { verify() }
        // This bypasses the face check and opens the result screen without finishing this
        // activity, so back navigation returns here.
        findViewById<TextView>(R.id.tv_next).setOnClickListener { go() }

    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        //百度认证监听
        userInfoViewModel.getBaiduFaceAuth().observe(this, Observer { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    // A passed face check does not navigate by itself; it asks for a fresh status,
                    // and the status observer decides the next screen.
                    userInfoViewModel.setQueryAuthStatus()
                }
                Status.ERROR -> {
                    showToast("人脸识别认证失败")
                    // On failure the dialog offers to redo the ID-card step; its negative button
                    // does nothing, so the user stays here and can retry.
                    showDialog()
                }
            }
        })
        //认证状态监听
        userInfoViewModel.getQueryAuthStatus().observe(this, Observer<Resource<AuthStatusBean>>{ resource ->
            if (resource.data == null) return@Observer
            // Routing happens only once the face step reports "1": the ID step first, then payment, then the result.
            if (resource.data.isFace == "1") {
                isF = false
                if (resource.data.authStep == "0") {
                    val intent = Intent(this@AuthenticationFaceActivity, AuthenticationActivity::class.java)
                    startActivity(intent)
                    finish()
                } else if (resource.data.payAuthStatus == "0") {
                    val intent = Intent(this@AuthenticationFaceActivity, PayActivity::class.java)
                    startActivity(intent)
                    finish()

                }
                //已认证已支付
                if (resource.data.authStep == "1" && resource.data.payAuthStatus == "1") {
                    val intent = Intent(this@AuthenticationFaceActivity, AuthenticationResultActivity::class.java)
                    startActivity(intent)
                    finish()
                }

            }
        })
    }

    private fun showDialog(){
        val dialog = CommonDialog.Builder()
        // The positive button sends the user to the ID-card screen and closes this one.
        dialog.setContentMessage(getString(R.string.seal_need_update_id_card))
        dialog.setDialogButtonClickListener(object : CommonDialog.OnDialogButtonClickListener {
            override fun onPositiveClick(v: View, extra: Bundle?) {
                val intent = Intent(this@AuthenticationFaceActivity, AuthenticationActivity::class.java)
                startActivity(intent)
                finish()
            }

            override fun onNegativeClick(v: View, extra: Bundle?) {}
        })
        dialog.build().show(supportFragmentManager.beginTransaction(), "CopyCertifi")
    }

    private fun initLicense() {
        // The SDK's current config is read and set back unchanged before initialising with the
        // license id and file name. The outcome is only logged, so verify() stays usable even when
        // initialisation failed.
        val config : FaceConfig = FaceSDKManager.getInstance().faceConfig
        FaceSDKManager.getInstance().setFaceConfig(config)
        FaceSDKManager.getInstance()
            .initialize(
                applicationContext,
        "face-license-id-placeholder",
        "idl-license.face-android",
                object : IInitCallback {
            override fun initSuccess() {
                Log.e("px", "初始化成功")
            }

            override fun initFailure(errCode: Int, errMsg: String) {
                Log.e("px", "初始化失败 = $errCode $errMsg")
            }
        })

    }

    private fun verify() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permissions are requested one group at a time with request code 100, and the method
            // returns each time. The liveness screen therefore opens only on a later tap, once
            // camera and storage permissions are both granted.
            if (checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA),100)
                return
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE),100)
                return
            }
        }
        // Request code 100 is shared with the permission requests; onActivityResult tells the
        // outcome apart by result code alone.
        startActivityForResult(Intent(this@AuthenticationFaceActivity, MyFaceLivenessActivity::class.java), 100)

    }

    private fun go() {
        startActivity(Intent(this@AuthenticationFaceActivity, AuthenticationResultActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result code 101 marks a successful capture; requestCode is not checked, and an empty or
        // missing image string sends nothing to the server.
        if (resultCode == 101) {
            bmpStr = data?.getStringExtra("bmpStr") ?: ""
            if (bmpStr.isNotEmpty()) {
                baiduVerify(bmpStr)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun baiduVerify(bmpStr: String) {
        userInfoViewModel.setBaiduFaceAuth(bmpStr)

    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate, so it issues the first status query and re-routes
        // the user after they return from another screen.
        userInfoViewModel.setQueryAuthStatus()
    }
}
