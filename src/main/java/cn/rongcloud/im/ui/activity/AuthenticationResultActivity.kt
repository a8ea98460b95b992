/*
 * Shows the user's merchant authentication status and lets them re-upload rejected license
 * pictures. On create, observers are registered first and then the status is queried. The status
 * observer picks a success, under-review or failed layout from the returned status strings.
 * Tapping an add image opens a picture dialog tagged 3 or 4, and the picked Uri is resolved to a
 * file and submitted. The upload observer reads the same type field to choose which preview to
 * fill, so that field must stay unchanged until the result arrives; it then queries the status
 * again.
 */
package cn.rongcloud.im.ui.activity

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.rongcloud.im.R
import cn.rongcloud.im.model.AuthStatusBean
import cn.rongcloud.im.model.Resource
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.net.HttpClientManager
import cn.rongcloud.im.net.service.UserService
import cn.rongcloud.im.ui.dialog.SelectPictureBottomDialog
import cn.rongcloud.im.utils.ImageLoaderUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import java.io.File

class AuthenticationResultActivity : TitleBaseActivity() {

    private lateinit var userInfoViewModel: UserInfoViewModel
    private lateinit var userService: UserService
    /**
     * Material slot of the latest pick: 3 for the first section, 4 for the second. It stays 0
     * until a picture is chosen, and then neither the upload branch nor the preview branch runs.
     */
    private var type = 0
    private var tempFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_result)
        initView()
        initViewModel()
        // This runs after initViewModel, so the status observer already exists when the first
        // result is posted.
        userInfoViewModel.setQueryAuthStatus()
    }

    private fun initView() {
        this.titleBar.setTitle(R.string.seal_authentication_result_text_title)
        // The first upload section submits as type "3" and the second as type "4"; the same
        // numbers select the preview in the upload observer.
        findViewById<ImageView>(R.id.iv_upload_material1_add).setOnClickListener {
            showSelectPictureDialog(3)
        }
        findViewById<ImageView>(R.id.iv_upload_material2_add).setOnClickListener {
            showSelectPictureDialog(4)
        }
    }

    private fun initViewModel() {
        val httpClientManager = HttpClientManager.getInstance(this)
        userService = httpClientManager.client.createService(UserService::class.java)
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userInfoViewModel.authSubmitFile.observe(this, Observer {
            // Other statuses, such as loading, are ignored here, so the loading dialog stays up
            // until SUCCESS or ERROR.
            if (it.status == Status.SUCCESS) {
                when (type) {
                    3 -> {
                        ImageLoaderUtils.displayUserPortraitImage(it?.data, findViewById<ImageView>(R.id.iv_upload_material1));
                    }
                    4 -> {
                        ImageLoaderUtils.displayUserPortraitImage(it?.data, findViewById<ImageView>(R.id.iv_upload_material2));
                    }
                }
                dismissLoadingDialog()
                showToast(R.string.common_request_success)
                // Querying again lets the layout move to the under-review or success state once
                // the server has the new picture.
                userInfoViewModel.setQueryAuthStatus()
            } else if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                showToast(R.string.common_request_failed)
            }
        })
        userInfoViewModel.queryAuthStatus.observe(this, Observer {
            if (it != null) {
                // Success needs all five fields equal to "1". Null data fails every comparison and
                // drops through to the next check.
                if (it.data?.isFace == "1" && it.data?.payAuthStatus == "1" && it.data?.authStep == "1" &&
                        it.data?.businessLicenseStatus == "1" && it.data?.tobaccoLicenseStatus == "1") {
                    findViewById<TextView>(R.id.tv_tips).text = it.data?.successTips
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_auth_success)
                    findViewById<ImageView>(R.id.iv_merchant_logo).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_upload_material1).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_upload_material2).visibility = View.GONE
                } else if (it.data?.businessLicenseStatus == "2" || it.data?.tobaccoLicenseStatus == "2" ||
                        it.data?.tobaccoLicenseStatus == "-1" || it.data?.businessLicenseStatus == "0" || it.data?.tobaccoLicenseStatus == "0") {
                    // A rejected license takes precedence over one still under review
                    if (it.data?.businessLicenseStatus != "2" && it.data?.tobaccoLicenseStatus != "2" &&
                            it.data?.tobaccoLicenseStatus != "-1") {
                        // This is reached when some license is "0" and none is "2", and tobacco is
                        // not "-1". For example, business "0" with tobacco "1" shows the review
                        // icon and hides both upload sections.
                        findViewById<TextView>(R.id.tv_tips).text = it.data?.successTips
                        findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_auth_review)
                        findViewById<ImageView>(R.id.iv_merchant_logo).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.cl_upload_material1).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.cl_upload_material2).visibility = View.GONE
                    } else {
                        // For example, business "2" with tobacco "0" shows the fail icon, and only
                        // the first upload section is made visible.
                        findViewById<TextView>(R.id.tv_tips).text = it.data?.successTips
                        findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_auth_fail)
                        findViewById<ImageView>(R.id.iv_merchant_logo).visibility = View.VISIBLE
                        if (it.data?.businessLicenseStatus == "2") {
                            findViewById<ConstraintLayout>(R.id.cl_upload_material1).visibility = View.VISIBLE
                        }
                        // Tobacco counts as rejected for both "2" and "-1"; the business license
                        // counts as rejected only for "2".
                        if (it.data?.tobaccoLicenseStatus == "2" || it.data?.tobaccoLicenseStatus == "-1") {
                            findViewById<ConstraintLayout>(R.id.cl_upload_material2).visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
    }


    private fun showSelectPictureDialog(type: Int) {
        val builder = SelectPictureBottomDialog.Builder()
        builder.setOnSelectPictureListener { result ->
            this.type = type
            uploadImg(result)
        }
        val dialog = builder.build()
        dialog.setType(6002)
        dialog.show(supportFragmentManager, "select_picture_dialog");
    }

    private fun uploadImg(uri: Uri) {
        showLoadingDialog("上传中...")
        var photoPath = getRealPathFromUri(uri)
        // The path can point to MediaStore's stored file or to a cache copy made by
        // getRealPathFromUri.
        tempFile = File(photoPath)
        when (type) {
            3 -> {
                userInfoViewModel.setAuthSubmitFile("3", tempFile)
            }
            4 -> {
                userInfoViewModel.setAuthSubmitFile("4", tempFile)
            }
        }
    }

    /**
     * Reads the MediaStore DATA column for the Uri and returns the path from the first row. The
     * cursor is closed in finally on both the normal and the early-return path.
     */
    fun getRealPathFromUri(contentUri: Uri): String {
        var cursor: Cursor? = null
        return try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = getContentResolver().query(contentUri, proj, null, null, null)
            val column_index: Int = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            // No row or no path (newer storage): the picture is copied into the cache.
            if (!cursor.moveToFirst() || cursor.isNull(column_index)) return File.createTempFile("upload", ".jpg", cacheDir)
                .also { file -> contentResolver.openInputStream(contentUri)!!.use { input -> file.outputStream().use { input.copyTo(it) } } }.path
            // A non-null path from the first row is returned as it is, with no copy made.
            cursor.getString(column_index)
        } finally {
            cursor?.close()
        }
    }

}
