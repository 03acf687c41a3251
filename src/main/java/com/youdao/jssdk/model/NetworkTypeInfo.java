/*
 * Answer about connectivity: whether the device is online and the network type name.
 */
package com.youdao.jssdk.model;

public class NetworkTypeInfo extends BaseInfo {
    private boolean onLine;
    private String networkType;

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
