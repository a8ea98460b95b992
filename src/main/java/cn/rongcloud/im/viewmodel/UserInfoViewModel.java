/*
 * Exposes each app server call as LiveData of Resource for the screens to observe. Each setX
 * starts one call through request, which posts LOADING at once and later SUCCESS with the body or
 * ERROR with a message; the matching getX returns that stream. A stream holds only the latest
 * value, so whichever of two overlapping calls answers last is what observers see.
 */
package cn.rongcloud.im.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.IOException;

import cn.rongcloud.im.model.AuthStatusBean;
import cn.rongcloud.im.model.ExpressInfoBean;
import cn.rongcloud.im.model.Resource;
import cn.rongcloud.im.model.Status;
import cn.rongcloud.im.net.HttpClientManager;
import cn.rongcloud.im.net.service.UserService;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoViewModel extends AndroidViewModel {
    private final UserService userService;
    private final MutableLiveData<Resource<AuthStatusBean>> queryAuthStatus = new MutableLiveData<>();
    private final MutableLiveData<Resource<AuthStatusBean>> baiduFaceAuth = new MutableLiveData<>();
    private final MutableLiveData<Resource<String>> authSubmitFile = new MutableLiveData<>();
    private final MutableLiveData<Resource<ExpressInfoBean>> queryExpress = new MutableLiveData<>();

    public UserInfoViewModel(Application application) {
        super(application);
        // The Retrofit service is built on the shared client, so it uses the app_server_url base.
        userService = HttpClientManager.getInstance(application).getClient().createService(UserService.class);
    }

    public void setQueryAuthStatus() {
        request(userService.getAuthStatus(), queryAuthStatus);
    }

    public LiveData<Resource<AuthStatusBean>> getQueryAuthStatus() {
        return queryAuthStatus;
    }

    public void setBaiduFaceAuth(String base64Image) {
        request(userService.faceAuth(base64Image), baiduFaceAuth);
    }

    public LiveData<Resource<AuthStatusBean>> getBaiduFaceAuth() {
        return baiduFaceAuth;
    }

    /** type "3": business licence, "4": tobacco licence. */
    public void setAuthSubmitFile(String type, File file) {
        // The upload is the multipart part named file, with the file's own name; OkHttp reads the
        // file from disk when the request is written.
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        request(userService.submitFile(type, MultipartBody.Part.createFormData("file", file.getName(), body)), authSubmitFile);
    }

    public LiveData<Resource<String>> getAuthSubmitFile() {
        return authSubmitFile;
    }

    public void setQueryExpress(String number) {
        request(userService.queryExpress(number), queryExpress);
    }

    public LiveData<Resource<ExpressInfoBean>> getQueryExpress() {
        return queryExpress;
    }

    /** Posts loading, then the answer's data, or an error with the server's message. */
    private static <T> void request(Call<T> call, MutableLiveData<Resource<T>> result) {
        // setValue must run on the main thread, so every setX must be called there; observers see
        // LOADING before the call is even queued.
        result.setValue(new Resource<>(Status.LOADING, null, null));
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                try {
                    // Any non-2xx answer becomes ERROR with the error body's text, such as the
                    // plain message a 400 reply carries.
                    result.postValue(response.isSuccessful() ? new Resource<>(Status.SUCCESS, response.body(), null)
                            : new Resource<>(Status.ERROR, null, response.errorBody().string()));
                } catch (IOException e) {
                    // A failure reading the error body is reported as a failed call.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // The message is null when the throwable has none.
                result.postValue(new Resource<>(Status.ERROR, null, t.getMessage()));
            }
        });
    }
}
