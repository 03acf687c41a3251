/*
 * Keeps one shared LogInterface in a static field; getLogInterface returns null until
 * setLogInterface has been called.
 */
package com.youdao.commoninfo.interfaces;

public class LogManager {
    private static LogInterface mLogInterface;

    public static LogInterface getLogInterface() {
        return mLogInterface;
    }

    public static void setLogInterface(LogInterface LogInterface) {
        mLogInterface = LogInterface;
    }
}
