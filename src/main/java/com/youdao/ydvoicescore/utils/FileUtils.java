package com.youdao.ydvoicescore.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class FileUtils {

	/**
	 * The Unix separator character.
	 */
	private static final char UNIX_SEPARATOR = '/';
	/**
	 * The Windows separator character.
	 */
	private static final char WINDOWS_SEPARATOR = '\\';
	/**
	 * The extension separator character.
	 */
	public static final char EXTENSION_SEPARATOR = '.';

	/**
	 * 客户端缓存目录
	 */
	private static final String CLIENT_TEMP = "Youdao/cet/temp";

	/**
	 * @param path
	 *            随机串,例如:6G))P_VKIMVI)SK.mp3
	 */
	public static String toClientTempPath(String path) {
		// Nothing is inserted between CLIENT_TEMP and path, so path must start with "/": "/a.mp3"
		// gives "<storage>/Youdao/cet/temp/a.mp3".
		return formatPath(Environment.getExternalStorageDirectory().getAbsolutePath())
				+ CLIENT_TEMP + path;
	}

	private static final String BASE_MODEL_FILE_PATH = "//assets/engine_model/";
	private static final String ENGINE_MODEL = BASE_MODEL_FILE_PATH;
	private static final String HTK_CONF = BASE_MODEL_FILE_PATH + "htkconf/";
	private static final String HTK_TEMP = BASE_MODEL_FILE_PATH + "htktmp/";

	/**
	 * @param path
	 *            模型文件的相对路径
	 * @return
	 */
	public static String toEngineModelPath(String path) {
		path = BASE_MODEL_FILE_PATH + path;
		// The leading "//" makes "assets" parse as the authority, so "x.bin" yields the path
		// "/engine_model/x.bin".
		return Uri.parse(path).getPath();

	}

	/**
	 * 格式化路径，末尾没有"/"时加上
	 * 
	 * @param path
	 * @return String
	 */
	public static final String formatPath(String path) {
		if (path == null)
			return null;
		// An empty string becomes "/". Only '/' counts as a trailing separator, so "a\\" becomes
		// "a\\/".
		if (path.length() == 0) {
			path = "/";
		} else {
			char ch = path.charAt(path.length() - 1);
			if (!(ch == UNIX_SEPARATOR))
				path = path + "/";
		}
		return path;
	}

	/**
	 * Get the size of the file.
	 * 
	 * @param f
	 *            the file to get the size of..
	 * @return the size of the file, or 0 if the file is null.
	 */
	public static long getFileSize(File f) {
		if (f == null)
			return 0;
		return f.length();
	}
}
