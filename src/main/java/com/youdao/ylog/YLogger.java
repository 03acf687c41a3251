/*
 * Wraps android.util.Log with a global on/off switch and optional copying of each message to a
 * file. The initLogger overloads and setShow set shared static flags. v, d and e pass through
 * check, then log derives a short tag from the caller object's class and writes to logcat. When
 * disk logging is on with a non-empty path, log also appends a timestamped line through
 * DiskHelper.
 */
package com.youdao.ylog;

import android.text.format.Time;
import android.util.Log;

/**
 * YLogger对Log封装类
 * 
 * <pre>
 *     加入设置开关来控制log的输出，从而控制正式环境与测试环境
 *     1、初始调用initLogger方法来进行初始化。如果ShowLog为false，则不再输出log
 * 
 * 			==============================	正式环境demo	==============================
 * 			public void onCreate(Bundle savedInstanceState){
 * 				...
 * 				YLogger.initLogger(false);
 *        }
 * 			==============================	测试环境demo	==============================  		
 * 			public void onCreate(Bundle savedInstanceState){
 * 				...
 * 				YLogger.initLogger(true);
 *        }
 * 
 * </pre>
 */
public class YLogger {

	private static boolean SHOW_LOG = true;
	private static boolean LOG_ON_DISK = false;
	private static String LOG_DISK_PATH = "";

	private static final int LOG_LEVEL_VERBOSE = 0;
	private static final int LOG_LEVEL_DEBUG = 1;
	private static final int LOG_LEVEL_ERROR = 2;
	private static final int LOG_LEVEL_EXCEPTION = 3;

	/**
	 * Threshold that check compares against; at 0 every level, verbose included, passes whenever
	 * SHOW_LOG is true.
	 */
	private final static int LOG_ENABLE_LEVEL = 0;

	/**
	 * 是否显示Log
	 * 
	 * @param isShowLog
	 */
	public static void setShow(boolean isShowLog) {
		SHOW_LOG = isShowLog;
	}

	/**
	 * 设定是否显示Log
	 * 
	 * @param showLog
	 */
	public static void initLogger(boolean showLog) {
		SHOW_LOG = showLog;
	}

	/**
	 * 设定是否起用写入disk
	 * 
	 * @param writeOnDisk
	 * @param writeDiskPath
	 */
	public static void initLogger(boolean writeOnDisk, String writeDiskPath) {
		// Only the disk settings change here; SHOW_LOG keeps its current value.
		LOG_ON_DISK = writeOnDisk;
		LOG_DISK_PATH = writeDiskPath;
	}

	/**
	 * 设定是否显示Log及是否写入disk
	 * 
	 * @param showLog
	 * @param writeOnDisk
	 * @param writeDiskPath
	 */
	public static void initLogger(boolean showLog, boolean writeOnDisk,
			String writeDiskPath) {
		SHOW_LOG = showLog;
		LOG_ON_DISK = writeOnDisk;
		LOG_DISK_PATH = writeDiskPath;
		// Logs the path at debug level, which also writes it into the file itself when both
		// showLog and writeOnDisk are true.
		YLogger.d(YLogger.class, writeDiskPath);
	}

	/**
	 * 以级别为verbose的形式输出LOG
	 * 
	 * @param clazz
	 * @param msg
	 * 
	 * @return 是否输出了LOG
	 */
	public static boolean v(Object clazz, String msg) {
		if (check(LOG_LEVEL_VERBOSE)) {
			log(clazz, msg, LOG_LEVEL_VERBOSE);
			return true;
		}

		return false;
	}

	/**
	 * 以级别为debug的形式输出LOG
	 * 
	 * @param clazz
	 * @param msg
	 * 
	 * @return 是否输出了LOG
	 */
	public static boolean d(Object clazz, String msg) {
		if (!check(LOG_LEVEL_DEBUG)) {
			return false;
		}

		log(clazz, msg, LOG_LEVEL_DEBUG);
		return true;
	}

	/**
	 * 以级别为error的形式输出LOG
	 * 
	 * @param clazz
	 * @param msg
	 * 
	 * @return 是否输出了LOG
	 */
	public static boolean e(Object clazz, String msg) {
		if (!check(LOG_LEVEL_ERROR)) {
			return false;
		}

		log(clazz, msg, LOG_LEVEL_ERROR);
		return true;
	}

	/**
	 * Returns false whenever SHOW_LOG is off, and log is only reached after this check, so turning
	 * display off also stops file output.
	 */
	private static boolean check(int level) {
		if (!SHOW_LOG) {
			return false;
		}

		return (level >= LOG_ENABLE_LEVEL);
	}

	private static void log(Object clazz, String msg, int logLevel) {
		// The tag is the simple name of the object's runtime class: an instance of com.a.Foo gives
		// "Foo". A Class object, such as YLogger.class passed by initLogger, gives "Class",
		// because getClass is called on it. A null clazz throws NullPointerException.
		String clazzName = clazz.getClass().getName();
		int idx = clazzName.lastIndexOf(".");
		if (idx != -1) {
			clazzName = clazzName.substring(idx + 1);
		}

		switch (logLevel) {
		case LOG_LEVEL_VERBOSE:
			Log.v(clazzName, msg);
			 logToFile("v", clazzName, msg);
			break;
			
		case LOG_LEVEL_DEBUG:
			Log.d(clazzName, msg);
			 logToFile("d", clazzName, msg);
			break;
		case LOG_LEVEL_ERROR:
			// The error level goes to Log.w with the "w" file prefix; only LOG_LEVEL_EXCEPTION
			// maps to Log.e.
			Log.w(clazzName, msg);
			 logToFile("w", clazzName, msg);
			break;
		case LOG_LEVEL_EXCEPTION:
			Log.e(clazzName, msg);
			logToFile("e", clazzName, msg);
			break;
		default:
			Log.v(clazzName, msg);
			logToFile("v", clazzName, msg);
		}
		
	}

	public static void logToFile(String prefix, String tag, String msg) {
		if (LOG_ON_DISK && LOG_DISK_PATH != null && !LOG_DISK_PATH.isEmpty()) {
			// Each line is the timestamp, then "Log." with the one-letter prefix, then tag and
			// message, for example "Log.d:  Foo hello", with two spaces after the colon.
			Time time = new Time();
			time.setToNow();
			DiskHelper.writeFileSdcard(
					LOG_DISK_PATH,
					time.format2445() + " Log." + prefix + ": " + " " + tag
							+ " " + msg);
		}
	}

	public static void clearLogFile() {
		if (LOG_ON_DISK && LOG_DISK_PATH != null && !LOG_DISK_PATH.isEmpty()) {
			DiskHelper.renewFile(LOG_DISK_PATH);
		}
	}
}
