// Stand-in for the YiXin open SDK's im.yixin.sdk.api.YXAPIFactory (not served by any registry):
// makes an IYXAPI that behaves as on a phone without YiXin: nothing registers and no request is
// sent.
package im.yixin.sdk.api;

import android.content.Context;

public class YXAPIFactory {

    public static IYXAPI createYXAPI(Context context, String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isYXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendRequest(SendMessageToYX.Req req) {
                return false;
            }
        };
    }
}
