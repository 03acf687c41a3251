package com.youdao.logstats.internet;

/**
 * An upload request of the log module: a ydinternet request with its own timeout.
 */
public abstract class BaseRequest extends com.youdao.ydinternet.BaseRequest {

    public abstract int getTimeoutMs();
}
