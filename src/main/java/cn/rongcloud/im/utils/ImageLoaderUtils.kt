/*
 * Downloads an image on OkHttp's thread with the shared client, decodes it to a bitmap, and posts
 * it to the ImageView so it is set on the UI thread.
 */
package cn.rongcloud.im.utils

import android.graphics.BitmapFactory
import android.widget.ImageView
import cn.rongcloud.im.net.HttpClientManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

object ImageLoaderUtils {
    fun displayUserPortraitImage(url: String?, imageView: ImageView) {
        // url must not be null; the !! throws before any request is made.
        HttpClientManager.getInstance(imageView.context).okHttpClient.newCall(Request.Builder().url(url!!).build())
            .enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // use closes the response; bytes that are not an image decode to null, which
                    // clears the view.
                    val bitmap = response.use { BitmapFactory.decodeStream(it.body()!!.byteStream()) }
                    imageView.post { imageView.setImageBitmap(bitmap) }
                }

                // A failed download leaves the view's image as it was.
                override fun onFailure(call: Call, e: IOException) {}
            })
    }
}
