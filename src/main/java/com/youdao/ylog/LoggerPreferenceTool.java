/*
 * Static helpers that read and write int, long, String and boolean values in the default shared
 * preferences, or in a named private preferences file for the String and remove overloads that
 * take config. Every write goes through commit, so it has finished by the time the method returns.
 * Every method is synchronized on the class, so addLong's read-then-write increment cannot
 * interleave with another call made through this class.
 */
package com.youdao.ylog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreference的帮助类
 */
public class LoggerPreferenceTool {

	public synchronized static int getInt(Context context, String key,
			int defaultValue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getInt(key, defaultValue);
	}

	public synchronized static void putInt(Context context, String key,
			int value) {
		// commit writes synchronously; its boolean result is ignored, so a failed write is not
		// reported to the caller.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(key, value).commit();
	}

	public synchronized static String getString(Context context, String key,
			String defaultValue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getString(key, defaultValue);
	}

	/**
	 * Reads from the private preferences file named by config rather than the default file; it
	 * pairs with the four-argument putString and the three-argument remove.
	 */
	public synchronized static String getString(Context context, String config,
			String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(config,
				Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	public synchronized static void putString(Context context, String key,
			String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, value).commit();
	}

	public synchronized static void putString(Context context, String config,
			String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(config,
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value).commit();

	}

	public synchronized static long getLong(Context context, String key,
			long defaultValue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getLong(key, defaultValue);
	}

	public synchronized static void putLong(Context context, String key,
			long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(key, value).commit();
	}

	/**
	 * Increments a stored counter and returns the new value. A missing key counts as 0, so the
	 * first call stores and returns 1; past Long.MAX_VALUE the value wraps to a negative number.
	 */
	public synchronized static long addLong(Context context, String key) {
		long value = PreferenceManager.getDefaultSharedPreferences(context)
				.getLong(key, 0) + 1;
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(key, value).commit();
		return value;
	}

	public synchronized static boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getBoolean(key, defaultValue);
	}

	public synchronized static void putBoolean(Context context, String key,
			boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, value).commit();
	}

	/**
	 * Removes the key from the default file only; the three-argument overload removes it from a
	 * named file.
	 */
	public synchronized static void remove(Context context, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove(key).commit();
	}

	public synchronized static void remove(Context context, String config,
			String key) {
		SharedPreferences.Editor editor = context.getSharedPreferences(config,
				Context.MODE_PRIVATE).edit();
		editor.remove(key).commit();
	}

	public synchronized static boolean contains(Context context, String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.contains(key);
	}

}
