// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos.android, not served by any
// registry): how an upload ended (its HTTP status; 0 when no answer came).
package com.netease.cloud.nos.android.core;

public class CallRet {
    private final int httpCode;

    CallRet(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
