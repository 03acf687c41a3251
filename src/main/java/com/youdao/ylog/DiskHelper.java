/*
 * Appends text lines to a file and empties a file by deleting and recreating it. Both methods
 * catch every exception and only print its stack trace, so callers never see a failure.
 */
package com.youdao.ylog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * YLogger输出到disk的帮助类
 */
public class DiskHelper {

	/** 把字符串追加存入SDCard*/
	public static void writeFileSdcard(String fileName, String message) {
		try {
			File foutFile = new File(fileName);
			if (!foutFile.exists()){
				foutFile.createNewFile();
			}
			// Opened in append mode, so each call adds one newline-terminated line after the
			// existing content.
			FileOutputStream fout = new FileOutputStream(fileName, true);
			try {
				byte[] bytes = (message + "\n").getBytes();
				fout.write(bytes);
			} finally {
				fout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 删除并重新创建文件*/
	public static void renewFile(String fileName) {
		try {
			File foutFile = new File(fileName);

			boolean deleted = true;

			if (foutFile.exists()) {
				deleted = foutFile.delete();
			}

			if (deleted)
				foutFile.createNewFile();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
