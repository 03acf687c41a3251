/*
 * Reads and writes strings in the default shared preferences through a statically stored context;
 * both accessors lock on the class.
 */
package com.youdao.ydaccount.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class LoginPrefUtil {

  private static Context sContext;

  /**
   * Call this before either accessor, since both read the stored context.
   */
  public static void init(Context context) {
    sContext = context;
  }

  public synchronized static String getString(String key, String defValue) {
    return PreferenceManager.getDefaultSharedPreferences(
        sContext).getString(key, defValue);
  }

  public synchronized static void putString(String key, String value) {
    PreferenceManager.getDefaultSharedPreferences(
        sContext).edit().putString(key, value).commit();
  }
}
