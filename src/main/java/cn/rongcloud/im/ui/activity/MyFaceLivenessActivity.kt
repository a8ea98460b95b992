/*
 * Extends the face liveness screen so that its outcome is handed back to the caller. When a pass
 * completes with OK and mIsCompletion is set, getBestImage picks a source image, returns its
 * base64 under "bmpStr" with result code 101, and finishes. A detection timeout instead shows
 * mViewBg and a non-cancelable TimeoutDialog. The dialog's callbacks either restart detection
 * through onRecollect or leave through onReturn.
 */
package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.view.View
import cn.rongcloud.im.net.service.UserService
import cn.rongcloud.im.ui.widget.TimeoutDialog
import cn.rongcloud.im.viewmodel.UserInfoViewModel
import com.baidu.idl.face.platform.FaceStatusNewEnum
import com.baidu.idl.face.platform.model.ImageInfo
import com.baidu.idl.face.platform.ui.FaceLivenessActivity
import java.util.Collections
import java.util.HashMap

class MyFaceLivenessActivity : FaceLivenessActivity(), TimeoutDialog.OnTimeoutDialogClickListener {

    private var userInfoViewModel: UserInfoViewModel? = null
    private var userService: UserService? = null
    private var mTimeoutDialog: TimeoutDialog? = null

    override fun onLivenessCompletion(
        status: FaceStatusNewEnum,
        message: String?,
        base64ImageCropMap: HashMap<String, ImageInfo>?,
        base64ImageSrcMap: HashMap<String, ImageInfo>?,
        currentLivenessCount: Int
    ) {
        // The superclass handler runs first, and the branches below only add the result handling
        // or the timeout handling.
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLivenessCount)
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            // 获取最优原图
            getBestImage(base64ImageCropMap, base64ImageSrcMap)
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.visibility = View.VISIBLE
            }
            showMessageDialog()
            // 检测超时流程结束
        }
    }



    private fun getBestImage(
        imageCropMap: HashMap<String, ImageInfo>?,
        imageSrcMap: HashMap<String, ImageInfo>?
    ) {
        // bestImageString是质量最优的人脸原图的base64编码
        var bestImageString: String? = null
        // The crop map is sorted with CropImageComparator, but only the source map decides which
        // image is returned.
        if (imageCropMap != null && imageCropMap.size > 0) {
            val filesCrop = java.util.ArrayList(imageCropMap.entries)
            Collections.sort(filesCrop,
                CropImageComparator()
            )
        }
        if (imageSrcMap != null && imageSrcMap.size > 0) {
            val filesSrc = java.util.ArrayList(imageSrcMap.entries)
            Collections.sort(filesSrc,
                SrcImageComparator()
            )
            // The first entry after sorting with SrcImageComparator is taken. A null or empty
            // source map leaves bestImageString null, so the "bmpStr" extra is null.
            bestImageString = filesSrc[0].value.base64
        }

        val intent = Intent()
        intent.putExtra("bmpStr", bestImageString)
        setResult(101, intent)
        finish()
    }



    private fun showMessageDialog() {
        mTimeoutDialog = TimeoutDialog(this)
        mTimeoutDialog!!.setDialogListener(this)
        mTimeoutDialog!!.setCanceledOnTouchOutside(false)
        mTimeoutDialog!!.setCancelable(false)
        mTimeoutDialog!!.show()
        // onPause is called directly while the dialog is up. onRecollect pairs it with onResume
        // after hiding the dialog and mViewBg.
        onPause()
    }

    override fun finish() {
        super.finish()
    }

    override fun onRecollect() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog!!.dismiss()
        }
        if (mViewBg != null) {
            mViewBg.visibility = View.GONE
        }
        onResume()
    }

    override fun onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog!!.dismiss()
        }
        // Leaves without calling setResult, so the caller gets no "bmpStr" result from this path.
        finish()
    }

}
