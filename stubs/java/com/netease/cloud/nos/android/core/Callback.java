// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos.android, not served by any
// registry): what an upload tells while and after it runs (on the upload's thread).
package com.netease.cloud.nos.android.core;

public interface Callback {
    void onUploadContextCreate(Object fileParam, String oldUploadContext, String newUploadContext);

    void onSuccess(CallRet ret);

    void onProcess(Object fileParam, long current, long total);

    void onFailure(CallRet ret);

    void onCanceled(CallRet ret);
}
