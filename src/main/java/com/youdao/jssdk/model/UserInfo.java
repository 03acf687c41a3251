/*
 * Answer about the user: whether anyone is logged in, plus avatar and name; login stays false
 * until set.
 */
package com.youdao.jssdk.model;

public class UserInfo extends BaseInfo {
    private boolean login;
    private String userAvatar;
    private String userName;

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
