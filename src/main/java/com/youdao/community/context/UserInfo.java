package com.youdao.community.context;

/**
 * The signed-in user as the host knows it, asked afresh on each call.
 */
public interface UserInfo {

    boolean isLogin();

    String getUserImageUrl();

    String getUserId();

    String getNickName();

    String getLoginCookie();

    String getSessionCookie();
}
