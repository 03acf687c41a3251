/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (libammsdk, not served by
 * any registry): makes an IWXAPI that behaves by whether the phone has WeChat (com.tencent.mm).
 * Without it nothing registers, no request is sent and no reply ever arrives. With it the user
 * approves in WeChat, which answers on the app's .wxapi.WXEntryActivity: a login (SendAuth) with
 * ERR_OK, a new auth code and the request's state, a share (SendMessageToWX) with ERR_OK;
 * handleIntent hands that reply to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.math.BigInteger;
import java.security.SecureRandom;

public class WXAPIFactory {
    private static final String WX_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_TYPE = "_wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_resp_errcode";
    private static final String EXTRA_CODE = "_wxapi_resp_code";
    private static final String EXTRA_STATE = "_wxapi_resp_state";
    private static final String TYPE_AUTH = "auth";
    private static final String TYPE_SHARE = "share";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                Intent reply = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                if (req instanceof SendAuth.Req) {
                    reply.putExtra(EXTRA_TYPE, TYPE_AUTH)
                            .putExtra(EXTRA_CODE, new BigInteger(128, RANDOM).toString(16))
                            .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                } else if (req instanceof SendMessageToWX.Req) {
                    reply.putExtra(EXTRA_TYPE, TYPE_SHARE);
                } else {
                    return false;
                }
                context.startActivity(reply);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String type = intent == null ? null : intent.getStringExtra(EXTRA_TYPE);
                BaseResp resp;
                if (TYPE_AUTH.equals(type)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                } else if (TYPE_SHARE.equals(type)) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
