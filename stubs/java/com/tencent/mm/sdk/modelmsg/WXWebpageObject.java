/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject (libammsdk, not served
 * by any registry): a shared web page.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
