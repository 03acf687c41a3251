/*
 * Network constants for voice review: the review endpoint, kept twice under two names, and the
 * names of the session and login cookie keys.
 */
package com.youdao.ydvoicescore.consts;

public class ScoreHttpConstant {

  public static final String ONLINE_VOICE_REVIEW_URL = "http://voice-review.example/m.a";
  public static final String ONLINE_VOICE_REVIEW_BASE_URL = "http://voice-review.example/m.a";

  public static final String SESSION_COOKIE_KEY = "DICT_SESS";
  public static final String LOGIN_COOKIE_KEY = "DICT_LOGIN";

}
