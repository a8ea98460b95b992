/* Stand-in for the face SDK, a camera SDK that no registry serves. */
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }

    /** The licence check stays in force: no licence can be verified here, so it always fails. */
    public void initialize(Context context, String licenseId, String licenseFile, IInitCallback callback) {
        callback.initFailure(-1, "licence " + licenseId + " (" + licenseFile + ") cannot be verified");
    }
}
