// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos.android, not served by any
// registry): where an upload goes (bucket, object name), its token and its content type.
package com.netease.cloud.nos.android.core;

public class WanNOSObject {
    String bucketName;
    String uploadToken;
    String objectName;
    String contentType = "application/octet-stream";

    public void setNosBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public void setNosObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
