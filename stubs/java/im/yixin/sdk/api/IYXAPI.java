// Stand-in for the YiXin open SDK's im.yixin.sdk.api.IYXAPI (not served by any registry): the
// app's handle on YiXin.
package im.yixin.sdk.api;

public interface IYXAPI {

    boolean registerApp();

    boolean isYXAppInstalled();

    boolean sendRequest(SendMessageToYX.Req req);
}
