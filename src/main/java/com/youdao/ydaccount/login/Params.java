package com.youdao.ydaccount.login;

import java.util.Map;

/**
 * What one login needs: its type and, for a NetEase login, the name and password. Extra headers
 * are sent with every request of the login.
 */
public abstract class Params {

    public abstract YDLoginManager.LoginType getLoginType();

    public String getUserName() {
        return null;
    }

    public String getPwd() {
        return null;
    }

    public Map<String, String> getAdditionalHeaders() {
        return null;
    }
}
