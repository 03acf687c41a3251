package com.youdao.ydvoicescore.manager;

import com.youdao.ydvoicescore.consts.ScoreConstant;

public class VoiceScoreManager {
	/**
	 * Stores the application package name.
	 * 
	 * @param applicatinPackage
	 */
	public static void init(String applicatinPackage) {
		// Writes a global static, so this must run before anything reads
		// ScoreConstant.PACKAGE_NAME.
		ScoreConstant.PACKAGE_NAME = applicatinPackage;
	}

}
