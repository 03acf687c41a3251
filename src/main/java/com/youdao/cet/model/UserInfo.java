/*
 * Keeps the logged-in user as a lazily created process-wide singleton, seeded on first access from
 * the "login_user_info" preference. update parses the JSON and writes it back to that preference,
 * and clear nulls every field and removes the preference.
 */
package com.youdao.cet.model;

import android.text.TextUtils;

import com.youdao.tools.PreferenceUtil;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo {

    private static UserInfo mUserInfo;

    private UserInfo() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the cached string is
     * read only at that first creation.
     */
    public static synchronized UserInfo getInstance() {

        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
            String cacheData = PreferenceUtil.getString("login_user_info", null);
            if (!TextUtils.isEmpty(cacheData)) {
                mUserInfo.update(cacheData);
            }
        }
        return mUserInfo;
    }

    private String id;
    private String nickname;
    private String mobile;
    private String qq;
    private String avatar;
    private String birthday;

    /**
     * optString yields "" for missing keys, so absent fields become empty rather than null.
     * Invalid JSON throws before any field changes, which leaves both the fields and the cache
     * untouched.
     */
    public void update(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            this.id = json.optString("id");
            this.nickname = json.optString("nickname");
            this.mobile = json.optString("mobile");
            this.qq = json.optString("qq");
            this.avatar = json.optString("avatar");
            this.birthday = json.optString("birthday");
            PreferenceUtil.putString("login_user_info", jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike update, this leaves every field null.
     */
    public void clear() {
        this.id = null;
        this.nickname = null;
        this.mobile = null;
        this.qq = null;
        this.avatar = null;
        this.birthday = null;
        PreferenceUtil.remove("login_user_info");
    }

    public String getId() {
        return this.id;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getQQ() {
        return this.qq;
    }

    /**
     * For example, width 100 and height 80 append "&w=100&h=80", but only when the avatar contains
     * the checked host substring.
     */
    public String getAvatar(int width, int height) {
        if (!TextUtils.isEmpty(avatar) && avatar.contains("ydstatic.com")) {
            return this.avatar + "&w=" + width + "&h=" + height;
        } else {
            return this.avatar;
        }
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * This changes only memory, not the cached JSON, so a new process reloads the old nickname.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
