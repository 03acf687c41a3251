/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent both pass the current intent to the
 * WXAPI held by WeiXinClient, which calls back onReq or onResp on this activity, and each of those
 * paths ends in finish(). Login outcomes go to the YDLoginManager singleton rather than to a
 * caller of this screen.
 */
package com.youdao.ydaccountshare.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.youdao.sharesdk.platform.weixin.WeiXinClient;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.login.WeiXinLogin;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccountshare.R;

/**
 * The screen WeChat answers the app on. A login reply (SendAuth, with WeiXinLogin's state) ends
 * the WeiXinLogin: its auth code signs in at the account server, or its error becomes the
 * matching WX_* LoginException. A share reply shows the errcode_* message. The screen then closes.
 */
public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
    /** The third-party account type WeChat sign-ins are made and stored under. */
    private static final String WX_ACC = "weixin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() in handleIntent would still return the intent that first
        // created this activity, and the new reply would be lost.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        // False means the intent was not a callback the SDK could dispatch, so neither onReq nor
        // onResp will run to close the screen; it is closed here instead.
        if (!WeiXinClient.getInstance(this).getWXAPI().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not acted on; the screen only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // A SendAuth reply with any other state is not passed on and only closes the screen,
            // so auth replies from other flows never reach the login manager.
            if (WeiXinLogin.STATE.equals(((SendAuth.Resp) resp).state)) {
                onLoginResp((SendAuth.Resp) resp);
            }
        } else {
            int message;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    message = R.string.errcode_success;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    message = R.string.errcode_cancel;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    message = R.string.errcode_deny;
                    break;
                default:
                    message = R.string.errcode_unknown;
                    break;
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        // This runs right after a successful login reply too, while the server call started in
        // onLoginResp is still in flight.
        finish();
    }

    private void onLoginResp(SendAuth.Resp resp) {
        final YDLoginManager manager = YDLoginManager.getInstance(this);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The manager is told at once, before the code is exchanged at the server; the
                // outcome of that exchange reaches it later through deliverSuccess or
                // deliverError.
                manager.deliverSSOComplete();
                // The request outlives this activity, which finishes right after onResp returns,
                // so it is given the application context.
                LoginLoader.getSSOLoginInfo(getApplicationContext(), WX_ACC, resp.code, "",
                        new YDLoginManager.NetworkListener<String>() {
                            @Override
                            public void onSuccess(String result) {
                                manager.deliverSuccess(result);
                            }

                            @Override
                            public void onError(LoginException ex) {
                                manager.deliverError(ex);
                            }
                        });
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                manager.deliverError(new LoginException(LoginException.ERROR_CODE.WX_USER_CANCEL));
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                manager.deliverError(new LoginException(LoginException.ERROR_CODE.WX_AUTH_DENIED));
                break;
            // Any errCode other than OK, user cancel and auth denied is reported as
            // WX_AUTH_FAILED.
            default:
                manager.deliverError(new LoginException(LoginException.ERROR_CODE.WX_AUTH_FAILED));
                break;
        }
    }
}
