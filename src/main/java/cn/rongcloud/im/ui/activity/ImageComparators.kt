package cn.rongcloud.im.ui.activity

import com.baidu.idl.face.platform.model.ImageInfo

/** Orders the face SDK's images best quality first; the SDK keys each image by its quality score. */
open class SrcImageComparator : Comparator<Map.Entry<String, ImageInfo>> {
    override fun compare(o1: Map.Entry<String, ImageInfo>, o2: Map.Entry<String, ImageInfo>): Int =
        o2.key.toFloat().compareTo(o1.key.toFloat())
}

class CropImageComparator : SrcImageComparator()
