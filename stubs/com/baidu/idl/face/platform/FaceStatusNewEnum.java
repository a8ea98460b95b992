/* Stand-in for the face SDK, a camera SDK that no registry serves. */
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK, DetectRemindCodeTimeout
}
