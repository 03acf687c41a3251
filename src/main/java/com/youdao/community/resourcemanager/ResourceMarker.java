/*
 * Holds two persistent flags that steer initResourceAndStart. One is a preference boolean set when
 * all downloads finish and cleared after UpdateTask runs. The other is a check of the stored
 * bundled version plus a copyed.dat marker file in the resource folder, which records that the
 * assets were unpacked.
 */
package com.youdao.community.resourcemanager;

import com.youdao.tools.PreferenceUtil;

import java.io.File;
import java.io.IOException;

public class ResourceMarker {
	private static final String COPY_NAME = "copyed.dat";
	private static final String RESOURCE_UPDATE_MARK_KEY = "resource_update_mark_key";

	public static boolean isMarkedUpdate() {
		return PreferenceUtil.getBoolean(RESOURCE_UPDATE_MARK_KEY, false);
	}

	public static void markUpdateResource(boolean mark) {
		PreferenceUtil.putBoolean(RESOURCE_UPDATE_MARK_KEY, mark);
	}

	public static boolean isMarkedInit() {
		int version = PreferenceUtil.getInt(ResourceManager.NATIVE_RESOURCE_VERSION_KEY, 0);
		return ResourceManager.NATIVE_RESOURCE_VERSION > version;
	}

	public static void markCopyed(String dir) throws IOException {
		File file = new File(dir, COPY_NAME);
		if (file != null && !file.exists()) {
			file.createNewFile();
		}
	}

	public static boolean isNotMarkCopyed(String dir) {
		File copyFile = new File(dir, COPY_NAME);
		return copyFile == null || !copyFile.exists();
	}
}
