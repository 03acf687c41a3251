/*
 * Runs Weibo sign-in, using SSO through the installed Weibo app when its version allows and
 * otherwise opening ThirdPartyWebLoginActivity. login builds the SDK auth objects from
 * YDAccountShareConfig and picks the path by the installed app's version. On the SSO path the
 * SsoHandler receives results through onActivityResult and hands them to AuthListener. A valid
 * token then goes to getSSOLoginInfo, which exchanges it through LoginLoader and reports to
 * YDLoginManager.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.youdao.YDAccountShareConfig;
import com.youdao.ydaccount.activity.ThirdPartyWebLoginActivity;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.utils.LoginPkgUtil;

public class WeiBoLogin extends BaseLogin {
    private SsoHandler mSsoHandler;
    private Activity mActivity;

    private static final String WEIBO_PACKAGE_NAME = "com.sina.weibo";

    @Override
    public void login(Activity activity) {
        mActivity = activity;

        WeiboAuth.AuthInfo authInfo = new WeiboAuth.AuthInfo(mActivity,
                YDAccountShareConfig.getInstance().getWeiboAppKey(),
                YDAccountShareConfig.getInstance().getWeiboRedirectUrl(),
                YDAccountShareConfig.getInstance().getWeiboScope());
        WeiboAuth mWeiboAuth = new WeiboAuth(mActivity, authInfo);
        // The handler is kept in a field because onActivityResult must reach the same instance
        // that started authorize.
        mSsoHandler = new SsoHandler(mActivity, mWeiboAuth);

        if (isSinaSDKSupportSSO()) {

            mSsoHandler.authorize(new AuthListener());
        } else {

            // The web path passes only the Weibo account type as an extra; its result is not
            // handled in this class.
            Intent intent = new Intent(mActivity, ThirdPartyWebLoginActivity.class);
            intent.putExtra("com.youdao.ydaccount.third.party.type.key",
                    YDAccountShareConfig.getInstance().getWeiboAcc());

            mActivity.startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (mSsoHandler != null) {

            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private Boolean isSinaSDKSupportSSO() {

        // SSO is assumed only when the Weibo app's version string has a dot and a major version of
        // at least 3. For example, "3.1" splits into ["3","1"] and gives true, and "2.9" gives
        // false. "3" has one part and gives false, and a non-numeric major part throws, is caught
        // and gives false. A missing app (null version) also gives false.
        String version = LoginPkgUtil.getPkgVersionName(mActivity, WEIBO_PACKAGE_NAME);
        if (version != null) {

            try {

                String[] v = version.split("\\.");
                if (v.length > 1) {

                    int main_version = Integer.valueOf(v[0]);
                    if (main_version >= 3) {

                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {

            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid or unparsable token is dropped silently, with no error delivered.
            if (accessToken != null && accessToken.isSessionValid()) {

                // No openid is available here, so an empty string is sent in its place.
                getSSOLoginInfo(accessToken.getToken(), "");
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
        }

        @Override
        public void onCancel() {

        }
    }

    private void getSSOLoginInfo(String accessToken, String openid) {
        YDLoginManager.getInstance(mActivity).deliverSSOComplete();
        LoginLoader.getSSOLoginInfo(mActivity, YDAccountShareConfig.getInstance().getWeiboAcc(),
                accessToken, openid,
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
