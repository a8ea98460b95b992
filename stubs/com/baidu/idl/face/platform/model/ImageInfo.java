/* Stand-in for the face SDK, a camera SDK that no registry serves. */
package com.baidu.idl.face.platform.model;

/** One collected face image; the SDK's maps key each image by its quality score. */
public class ImageInfo {
    private final String base64;

    public ImageInfo(String base64) {
        this.base64 = base64;
    }

    public String getBase64() {
        return base64;
    }
}
