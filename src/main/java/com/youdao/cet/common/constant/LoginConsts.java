/*
 * Holds the avatar size and the user-profile server addresses, including the default image
 * address.
 */
package com.youdao.cet.common.constant;

/**
 * The app's user-profile addresses and avatar size.
 */
public class LoginConsts {
    public static final int AVATAR_WIDTH = 100;
    public static final int AVATAR_HEIGHT = 100;

    public static final String HTTP_DEFAULT_IMAGE_URL = "http://images.example/image?id=0000000000000000000&product=avatar";
    public static final String HTTP_USER_PROFILE_PREFIX = "http://cet.example/profile";
    /**
     * Both setter addresses are the profile prefix plus a path with one %s, which String.format
     * fills with the new value.
     */
    public static final String HTTP_USER_SET_NICK_NAME = HTTP_USER_PROFILE_PREFIX + "/nickname/set?nickname=%s";
    public static final String HTTP_USER_SET_IMAGE_URL = HTTP_USER_PROFILE_PREFIX + "/image/set?imageurl=%s";
}
