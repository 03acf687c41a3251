/*
 * Answer describing the app and device: identity, product name, version, whether this is the
 * latest version, a download URL and a debug flag, each set through its setter and serialized
 * beside code and errMsg.
 */
package com.youdao.jssdk.model;

public class ClientInfo extends BaseInfo {
    private String imei;
    private String productName;
    private String version;
    /**
     * Stays false until setLastVersion is called, so an unset flag reads as not latest.
     */
    private boolean lastVersion;
    private String downloadUrl;
    private boolean debug;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLastVersion(boolean lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
