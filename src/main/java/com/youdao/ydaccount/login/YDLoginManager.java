/*
 * Process-wide entry point for account login, logout and cookie refresh. getInstance builds one
 * instance that keeps the application context. login records the Params and listener, creates the
 * BaseLogin subclass named by the login type by reflection and starts it, and the subclasses
 * report back through deliverSSOComplete, deliverSuccess and deliverError. deliverError and logout
 * clear the per-login state, so each login call must supply its Params and listener again;
 * deliverSuccess leaves that state in place. Cookie refresh and login-state queries are delegated
 * to LoginLoader and YDUserManager.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.YDAccountShareConfig;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.internet.CommonInfo;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.internet.LoginVolley;

public class YDLoginManager {
    private static Context sContext;
    private Params params;
    private BaseLogin baseLogin;
    private LoginListener<String> loginListener;
    private static YDLoginManager loginManager;

    public enum LoginType {
        /**
         * Each constant's string is the simple name of a class in this package, which login
         * appends to the package prefix to load that class by reflection.
         */
        NETEASE("NetEaseLogin"),
        QQ("QQLogin"),
        WEIBO("WeiBoLogin"),
        WEIXIN("WeiXinLogin");


        private String name;

        private LoginType(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }

    public interface LoginListener<T> {
        void onSSOComplete();

        void onSuccess(T result);

        void onError(LoginException ex);
    }

    public interface CookieListener {
        void onFailure();

        void onFailureAndLoggedIn();

        void onSuccess();
    }

    private YDLoginManager(Context context) {
        // Only the application context is stored, and LoginVolley is initialised once here; the
        // context passed to later getInstance calls is ignored.
        sContext = context.getApplicationContext();
        LoginVolley.init(sContext);
    }

    /**
     * synchronized keeps concurrent first calls from creating two instances.
     */
    public static synchronized YDLoginManager getInstance(Context context) {
        if (loginManager == null) {

            loginManager = new YDLoginManager(context);
        }

        return loginManager;
    }

    public void deliverSSOComplete() {
        if (loginListener != null) {

            loginListener.onSSOComplete();
        }
    }

    public void deliverSuccess(String result) {
        if (loginListener != null) {

            loginListener.onSuccess(result);
        }
    }

    public void deliverError(LoginException ex) {
        if (loginListener != null) {

            loginListener.onError(ex);
        }

        // Clearing after an error drops the listener, so a second error or a late callback from
        // the same attempt reaches nobody.
        releaseRefs();
    }

    public interface NetworkListener<T> {
        void onSuccess(T result);

        void onError(LoginException ex);
    }

    public void setCommonInfo(String version, String keyfrom, String model, String mid, String imei, String vendor,
                              String screen, String abtest) {
        CommonInfo.getInstance().setVersion(version);
        CommonInfo.getInstance().setKeyfrom(keyfrom);
        CommonInfo.getInstance().setModel(model);
        CommonInfo.getInstance().setMid(mid);
        CommonInfo.getInstance().setImei(imei);
        CommonInfo.getInstance().setVendor(vendor);
        CommonInfo.getInstance().setScreen(screen);
        CommonInfo.getInstance().setAbtest(abtest);
    }

    public Params getParams() {

        return params;
    }

    public LoginType getLoginType() {

        // "urstoken" is the type NetEaseLogin stores. QQ and Weibo match either the configured
        // account name or a fixed alias. WEIXIN is never returned, and an empty or unmatched type
        // gives null.
        String type = YDUserManager.getInstance(sContext).getType();
        if (!TextUtils.isEmpty(type)) {

            if (type.equals("urstoken")) {
                return LoginType.NETEASE;
            } else if (type.equals(YDAccountShareConfig.getInstance().getQqAcc()) || type.equals("qq")) {
                return LoginType.QQ;
            } else if (type.equals(YDAccountShareConfig.getInstance().getWeiboAcc()) || type.equals("tsina")) {
                return LoginType.WEIBO;
            }
        }
        return null;
    }

    public void register() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LoginConsts.URL_REG_163));
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }

    public void forgetPwd() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LoginConsts.URL_FORGET_163));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }

    //refresh
    public void refreshCookie(String persistCookie, final CookieListener cookieListener) {
        // A null or empty cookie falls back to the stored one; if that is empty too, onFailure
        // fires at once with no request.
        if (TextUtils.isEmpty(persistCookie)) {

            persistCookie = YDUserManager.getInstance(sContext).getPersistCookie();
            if (TextUtils.isEmpty(persistCookie)) {

                cookieListener.onFailure();
                return;
            }
        }

        LoginLoader.refreshCookie(sContext, persistCookie,
                new YDLoginManager.NetworkListener<String>() {
                    @Override
                    public void onSuccess(String result) {

                        cookieListener.onSuccess();
                    }

                    @Override
                    public void onError(LoginException ex) {
                        // A failed refresh is split by the stored login state, so callers can tell
                        // an expired session from never having logged in.
                        if (YDUserManager.getInstance(sContext).isLogin()) {

                            cookieListener.onFailureAndLoggedIn();
                        } else {

                            cookieListener.onFailure();
                        }
                    }
                });
    }

    public void isLogin(CookieListener listener) {

        refreshCookie(null, listener);
    }

    public boolean isLogin() {

        return YDUserManager.getInstance(sContext).isLogin();
    }

    public void login(Activity activity, Params params, LoginListener<String> listener) {
        this.params = params;
        loginListener = listener;
        try {
            // Any failure here, such as an unknown class name or a constructor error, is reported
            // as UNKNOWN with the exception message and clears the state.
            String className = "com.youdao.ydaccount.login." + params.getLoginType();
            baseLogin = (BaseLogin) Class.forName(className).newInstance();
            baseLogin.login(activity);
        } catch (Exception e) {
            deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN, e.getMessage()));
        }
    }

    public void logout() {

        // Local user data is cleared first, then the current provider runs its own logout, then
        // the references are dropped.
        YDUserManager.getInstance(sContext).logout();
        if (baseLogin != null) {

            baseLogin.logout();
        }
        releaseRefs();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Without a current login, as after an error or logout, results are ignored.
        if (baseLogin != null) {

            baseLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void releaseRefs() {
        params = null;
        baseLogin = null;
        loginListener = null;
    }
}
