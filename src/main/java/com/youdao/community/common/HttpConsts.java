package com.youdao.community.common;

public class HttpConsts {

    /**
     * The picture shown for a post or user without one; the host sets it at start.
     */
    public static String DEFAULT_IMAGE_URL;
}
