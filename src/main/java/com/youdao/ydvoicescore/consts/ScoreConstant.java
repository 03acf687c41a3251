/*
 * Shared constants for the voice-scoring code: message codes, a record type, two canned JSON
 * scoring results, a package tag, a timeout in milliseconds, and the ordered list of score levels.
 */
package com.youdao.ydvoicescore.consts;

public class ScoreConstant {

  public static final int UPDATE_COMMENT = 9;

  public static final String RECORD_TYPE_SORT = "sort";

  /**
   * Canned scoring results: each has a level plus lists of error and confusion words with their
   * positions.
   */
  public static final String MOCK_RESULT1 = "{\"feedback\":\"\",\"complement\":{},\"level\":\"not bad\",\"error\":[{\"phonetic\":\"\",\"word\":\"tired\",\"pos\":3},{\"phonetic\":\"\",\"word\":\"this\",\"pos\":5}],\"confusion\":[]}";
  public static final String MOCK_RESULT2 = "{\"feedback\":\"\",\"complement\":{},\"level\":\"not bad\",\"error\":[],\"confusion\":[{\"phonetic\":\"\",\"word\":\"suck\",\"pos\":1}]}";

  public static String PACKAGE_NAME = "BBENGLISH";
  public final static long ONLINE_EVALUATE_TIMEOUT = 5000;

  public static final int CONFORM_SORT_ANSWER = 26;
  public static final int SORT_ANSWER = 25;

  public static final int VOICE_RECORDING = 11;
  public static final int VOICE_RECORDING_FINISHED = 12;
  public static final int VOICE_RESTORE_STATUS = 17;
  public static final int VOICE_ERROR_STATUS = 28;

  /**
   * Ordered from worst to best; EngineMsgSender uses index 0, "terrible", as the level of its
   * fallback result.
   */
  public static String[] LEVELS = new String[]{"terrible", "just passable", "not bad", "well done", "excellent"};
}
