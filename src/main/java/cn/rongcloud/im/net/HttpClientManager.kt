/*
 * Builds one OkHttp client and a Retrofit instance on it, with the base URL from the
 * app_server_url string and Gson for bodies. getInstance creates the manager on its first call,
 * from the application context so no activity is held, and returns that same instance afterwards;
 * createService then turns service interfaces into calls on this client.
 */
package cn.rongcloud.im.net

import android.content.Context
import cn.rongcloud.im.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class HttpClientManager private constructor(context: Context) {
    val okHttpClient = OkHttpClient()
    private val retrofit = Retrofit.Builder().baseUrl(context.getString(R.string.app_server_url)).client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create()).build()
    val client get() = this

    fun <T> createService(service: Class<T>): T = retrofit.create(service)

    companion object {
        private var instance: HttpClientManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context) = instance ?: HttpClientManager(context.applicationContext).also { instance = it }
    }
}
