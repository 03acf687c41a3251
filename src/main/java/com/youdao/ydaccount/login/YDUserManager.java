package com.youdao.ydaccount.login;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.commoninfo.info.YDAccountInfoManager;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.constant.PreferenceConsts;
import com.youdao.ydaccount.utils.LoginPrefUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user: name, id, the three account cookies, login type and avatar URL, kept as
 * one JSON value in the preferences so a login survives restarts.
 */
public class YDUserManager {
    private static YDUserManager sInstance;

    private String userName;
    private String userId;
    private String persistCookie;
    private String sessionCookie;
    private String loginCookie;
    private String type;
    private String imageUrl;

    private YDUserManager(Context context) {
        LoginPrefUtil.init(context.getApplicationContext());
        load();
        YDAccountInfoManager.init(this);
    }

    public static synchronized YDUserManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new YDUserManager(context);
        }
        return sInstance;
    }

    public synchronized void update(String userName, String userId, String persistCookie, String sessionCookie,
                                    String loginCookie, String type, String imageUrl) {
        this.userName = userName;
        this.userId = userId;
        this.persistCookie = persistCookie;
        this.sessionCookie = sessionCookie;
        this.loginCookie = loginCookie;
        this.type = type;
        this.imageUrl = imageUrl;
        save();
    }

    public synchronized boolean isLogin() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sessionCookie) && !TextUtils.isEmpty(loginCookie);
    }

    /**
     * {"Cookie": "DICT_SESS=..; DICT_LOGIN=.."} while logged in, otherwise an empty map.
     */
    public synchronized Map<String, String> getCookieHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        if (isLogin()) {
            headers.put("Cookie", LoginConsts.SESSION_COOKIE_KEY + "=" + sessionCookie + "; "
                    + LoginConsts.LOGIN_COOKIE_KEY + "=" + loginCookie);
        }
        return headers;
    }

    public synchronized void clear() {
        update(null, null, null, null, null, null, null);
    }

    public void logout() {
        clear();
    }

    public synchronized String getSessionCookie() {
        return sessionCookie;
    }

    public synchronized String getLoginCookie() {
        return loginCookie;
    }

    public synchronized String getPersistCookie() {
        return persistCookie;
    }

    public synchronized String getType() {
        return type;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getImageUrl() {
        return imageUrl;
    }

    /**
     * The account's name as the login gave it.
     */
    public synchronized String getNickname() {
        return userName;
    }

    private void load() {
        String json = LoginPrefUtil.getString(PreferenceConsts.ACCOUNT_INFO_KEY, null);
        if (json == null) {
            return;
        }
        try {
            JSONObject o = new JSONObject(json);
            userName = o.optString(LoginConsts.USER_NAME_KEY, null);
            userId = o.optString(LoginConsts.USER_ID_KEY, null);
            persistCookie = o.optString(LoginConsts.PERSIST_COOKIE_KEY, null);
            sessionCookie = o.optString(LoginConsts.SESSION_COOKIE_KEY, null);
            loginCookie = o.optString(LoginConsts.LOGIN_COOKIE_KEY, null);
            type = o.optString(LoginConsts.LOGIN_TYPE_KEY, null);
            imageUrl = o.optString(LoginConsts.USER_IMAGE_URL_KEY, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void save() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt(LoginConsts.USER_NAME_KEY, userName);
            o.putOpt(LoginConsts.USER_ID_KEY, userId);
            o.putOpt(LoginConsts.PERSIST_COOKIE_KEY, persistCookie);
            o.putOpt(LoginConsts.SESSION_COOKIE_KEY, sessionCookie);
            o.putOpt(LoginConsts.LOGIN_COOKIE_KEY, loginCookie);
            o.putOpt(LoginConsts.LOGIN_TYPE_KEY, type);
            o.putOpt(LoginConsts.USER_IMAGE_URL_KEY, imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginPrefUtil.putString(PreferenceConsts.ACCOUNT_INFO_KEY, o.toString());
    }
}
