/*
 * Holds a temp directory path and integer codes used for a login request and for a voice message.
 */
package com.youdao.community.common;

public class Constant {
	public static final String TEMP_FILE_PATH = "/BBEnglish/temp/";

    /**
     * request code for login activity;
     */
    public static final int LOGIN_REQUEST_CODE = 0x0111;
    
    public static final int VOICE_FINISHED = 0x0010;
}
