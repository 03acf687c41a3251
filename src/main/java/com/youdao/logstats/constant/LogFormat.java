/*
 * Holds string constants for log output: a JSON template that takes a page name and three
 * integers, plus several key names.
 */
package com.youdao.logstats.constant;

public class LogFormat {
	public static final String PAGE_DURATION = "{\"page\":\"%s\",\"onStart\":%d,\"onEnd\":%d,\"duration\":%d}";
	public static final String KEY_METHOD = "method";
	public static final String KEY_NETWORK = "network";
	public static final String KEY_LOG_COUNT = "count";

	public static final String KEY_METHOD_NAME = "batchLog";
}
