package com.youdao;

import com.youdao.ydaccount.constant.LoginConsts;

/**
 * Settings of the account and share libraries. The account server is set by the app before the
 * login classes first load (LoginConsts builds its URLs from it); the third-party scopes and
 * account types default to LoginConsts' values.
 */
public class YDAccountShareConfig {
    private static YDAccountShareConfig sInstance;

    private String accountServer;

    private String qqAppId;
    private String qqScope = LoginConsts.QQ_SCOPE;
    private String qqAcc = LoginConsts.FROM_DICT_QQ;

    private String weiboAppKey;
    private String weiboRedirectUrl = LoginConsts.WEIBO_REDIRECT_URL;
    private String weiboScope = LoginConsts.WEIBO_SCOPE;
    private String weiboAcc = LoginConsts.FROM_DICT_WEIBO;

    private String wxAppId;
    private String wxAppScope = LoginConsts.WX_SCOPE;

    public static synchronized YDAccountShareConfig getInstance() {
        if (sInstance == null) {
            sInstance = new YDAccountShareConfig();
        }
        return sInstance;
    }

    public void setAccountServer(String accountServer) {
        this.accountServer = accountServer;
    }

    public String getAccountServer() {
        return accountServer;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getQqScope() {
        return qqScope;
    }

    public String getQqAcc() {
        return qqAcc;
    }

    public String getWeiboAppKey() {
        return weiboAppKey;
    }

    public String getWeiboRedirectUrl() {
        return weiboRedirectUrl;
    }

    public String getWeiboScope() {
        return weiboScope;
    }

    public String getWeiboAcc() {
        return weiboAcc;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getWxAppScope() {
        return wxAppScope;
    }
}
