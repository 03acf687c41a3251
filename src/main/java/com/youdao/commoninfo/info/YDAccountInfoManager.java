package com.youdao.commoninfo.info;

import com.youdao.ydaccount.login.YDUserManager;

/**
 * The login cookies of the current user, for libraries that have no context to reach
 * YDUserManager with; null until YDUserManager is created (which hands itself in here).
 */
public class YDAccountInfoManager {
    private static YDAccountInfoManager sInstance;
    private final YDUserManager userManager;

    private YDAccountInfoManager(YDUserManager userManager) {
        this.userManager = userManager;
    }

    public static synchronized YDAccountInfoManager getInstance() {
        return sInstance;
    }

    public static synchronized void init(YDUserManager userManager) {
        sInstance = new YDAccountInfoManager(userManager);
    }

    public String getSessionCookie() {
        return userManager.getSessionCookie();
    }

    public String getLoginCookie() {
        return userManager.getLoginCookie();
    }
}
