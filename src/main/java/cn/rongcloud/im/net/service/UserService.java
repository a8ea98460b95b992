/*
 * Declares the Retrofit calls to the app server: the auth status, a face check posting a Base64
 * image as the form field image, a licence file uploaded as multipart under a type path segment,
 * and an express query by number.
 */
package cn.rongcloud.im.net.service;

import cn.rongcloud.im.model.AuthStatusBean;
import cn.rongcloud.im.model.ExpressInfoBean;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserService {
    @GET("auth/status")
    Call<AuthStatusBean> getAuthStatus();

    @FormUrlEncoded
    @POST("auth/face")
    Call<AuthStatusBean> faceAuth(@Field("image") String base64Image);

    @Multipart
    @POST("auth/license/{type}")
    Call<String> submitFile(@Path("type") String type, @Part MultipartBody.Part file);

    @GET("express")
    Call<ExpressInfoBean> queryExpress(@Query("number") String number);
}
