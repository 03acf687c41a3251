// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos.android, not served by any
// registry): a running upload; get() waits for its end.
package com.netease.cloud.nos.android.core;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class UploadTaskExecutor {
    private final Future<CallRet> future;

    UploadTaskExecutor(Future<CallRet> future) {
        this.future = future;
    }

    public CallRet get() throws InterruptedException, ExecutionException {
        return future.get();
    }
}
