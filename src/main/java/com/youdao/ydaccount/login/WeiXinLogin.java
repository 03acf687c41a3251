/*
 * Starts WeChat authorization by sending a SendAuth request through the shared WeiXinClient API,
 * or shows a toast when WeChat is not installed. The reply does not come back through this class.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.youdao.YDAccountShareConfig;
import com.youdao.sharesdk.platform.weixin.WeiXinClient;
import com.youdao.tools.Toaster;
import com.youdao.ydaccountshare.R;

public class WeiXinLogin extends BaseLogin {

    public static final String STATE = "youdao_wechat_login";

    @Override
    public void login(Activity activity) {

        IWXAPI wxApi = WeiXinClient.getInstance(activity).getWXAPI();
        if (!wxApi.isWXAppInstalled()) {
            // 未安装微信，提示信息
            Toaster.show(activity, R.string.wx_not_installed);
        } else {
            //向微信注册应用ID
            wxApi.registerApp(YDAccountShareConfig.getInstance().getWxAppId());

            // 发送授权登陆信息
            SendAuth.Req req = new SendAuth.Req();
            req.scope = YDAccountShareConfig.getInstance().getWxAppScope();
            // The same fixed state string is attached to every request.
            req.state = STATE;
            wxApi.sendReq(req);
        }
    }
}
