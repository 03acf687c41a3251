// Stand-in for the YiXin open SDK's im.yixin.sdk.api.YXWebPageMessageData (not served by any
// registry): a shared web page.
package im.yixin.sdk.api;

public class YXWebPageMessageData implements YXMessage.YXMessageData {
    public String webPageUrl;

    public YXWebPageMessageData(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }
}
