/*
 * Contract behind CommunityUser's static field: login state, profile, cookies, headers, a device
 * id and a goLogin action.
 */
package com.youdao.community.user;

import java.util.Map;

public interface UserInterface {
    Map<String ,String > getHeaders();
    public boolean isLogin();
    public String getImageUrl();
    public String getNickname();
    public String getLoginCookie();
    public String getSessionCookie();
    public void goLogin();
    public String getImei() ;
}
