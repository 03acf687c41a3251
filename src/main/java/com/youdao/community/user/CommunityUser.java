/*
 * Static facade that forwards user and session queries to the UserInterface held in its public
 * field. While that field is null, each getter returns a fallback: null, false or "noimei".
 */
package com.youdao.community.user;

import java.util.Map;

public class CommunityUser {

    /**
     * The host must assign this before use. Each getter reads it at call time, so a replacement
     * takes effect on the next call.
     */
    public static UserInterface userInterface = null;


    public static Map<String, String> getCookieHeaders() {
        return userInterface!=null?userInterface.getHeaders():null;
    }

    public static boolean isLogin() {
        return userInterface!=null?userInterface.isLogin():false;
    }

    public static String getImageUrl() {
        return userInterface!=null?userInterface.getImageUrl():null;
    }

    public static String getNickName() {
        return userInterface!=null?userInterface.getNickname():null;
    }

    public static String getLoginCookie() {
        return userInterface!=null?userInterface.getLoginCookie():null;
    }

    public static String getSessionCookie() {
        return userInterface!=null?userInterface.getSessionCookie():null;
    }

    public static String getImei() {
        return userInterface!=null?userInterface.getImei():"noimei";
    }
}
