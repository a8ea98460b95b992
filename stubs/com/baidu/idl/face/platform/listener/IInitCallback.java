/* Stand-in for the face SDK, a camera SDK that no registry serves. */
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
