/*
 * Runs QQ sign-in through the Tencent SDK and exchanges the resulting token for an account
 * session. login creates the Tencent client and starts SSOLogin only when the device supports SSO
 * login. The SDK's result reaches the IUiListener once the host forwards onActivityResult here.
 * The listener pulls access_token and openid, and getSSOLoginInfo sends them to LoginLoader, whose
 * outcome goes to YDLoginManager.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youdao.YDAccountShareConfig;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.utils.StringUtil;

import org.json.JSONObject;

public class QQLogin extends BaseLogin {
    private Tencent mTencent;
    private Activity mActivity;

    @Override
    public void login(Activity activity) {
        mActivity = activity;
        mTencent = Tencent.createInstance(YDAccountShareConfig.getInstance().getQqAppId(), mActivity);
        // When SSO login is not supported, nothing further happens and no listener is notified.
        if (mTencent.isSupportSSOLogin(mActivity)) {

            SSOLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // mTencent stays null until login has run, so results arriving earlier are ignored.
        if (mTencent != null) {

            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void logout() {
        if (mTencent != null) {

            mTencent.logout(mActivity);
        }
    }

    private void SSOLogin() {
        mTencent.login(mActivity, YDAccountShareConfig.getInstance().getQqScope(), new IUiListener() {
            @Override
            public void onComplete(Object response) {

                JSONObject jsonObject = (JSONObject) response;
                String accessToken = jsonObject.optString("access_token");
                // Only the openid is URL-encoded; the access token is passed unchanged.
                String openId = StringUtil.URLEncodeUTF8(jsonObject.optString("openid"));
                getSSOLoginInfo(accessToken, openId);
            }

            @Override
            public void onError(UiError e) {

                deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
            }

            // Cancelling reports nothing to the login listener.
            @Override
            public void onCancel() {

            }
        });
    }

    private void getSSOLoginInfo(String accessToken, String openId) {
        // SSO completion is announced before the server exchange, so listeners hear onSSOComplete
        // first and then success or error.
        YDLoginManager.getInstance(mActivity).deliverSSOComplete();
        LoginLoader.getSSOLoginInfo(mActivity, YDAccountShareConfig.getInstance().getQqAcc(),
                accessToken, openId,
                new YDLoginManager.NetworkListener<String>() {
                    @Override
                    public void onSuccess(String result) {

                        YDLoginManager.getInstance(mActivity).deliverSuccess(result);
                    }

                    @Override
                    public void onError(LoginException ex) {

                        deliverError(ex);
                    }
                });
    }

    private void deliverError(LoginException ex) {
        YDLoginManager.getInstance(mActivity).deliverError(ex);
    }
}
