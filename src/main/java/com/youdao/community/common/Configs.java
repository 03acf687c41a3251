/*
 * Holds app-wide constants and mutable static settings: a test flag, a version name and a package
 * tag.
 */
package com.youdao.community.common;

public class Configs {

    public static final String PLATFORM_SHARE_NAME = "share_temp.png";
    public static final String UTF_8 = "utf-8";
    public static boolean isTestMode = false;
    
    public static String VERSION_NAME = "1.1.0";

    public static String packageInfo = "cet";
}
