/*
 * Maps between level strings in ScoreConstant.LEVELS and numbers. convert gives 0, 4, 6, 8 or 10
 * for indices 0 to 4, and 0 for unmatched input, so convert(LEVELS[3]) is 8.
 */
package com.youdao.ydvoicescore.utils;

import com.youdao.ydvoicescore.consts.ScoreConstant;

public class ScoreUtil {
	public static int convert(String jni) {
		int gen = 0;
		if (ScoreConstant.LEVELS[4].equals(jni)) {
			gen = 10;
		} else if (ScoreConstant.LEVELS[3].equals(jni)) {
			gen = 8;
		} else if (ScoreConstant.LEVELS[2].equals(jni)) {
			gen = 6;
		} else if (ScoreConstant.LEVELS[1].equals(jni)) {
			gen = 4;
		} else if (ScoreConstant.LEVELS[0].equals(jni)) {
			gen = 0;
		}
		return gen;
	}

	/**
	 * Values 1 to 5 pick index jni - 1, so 4 gives LEVELS[3]. Any other value falls back to
	 * LEVELS[0].
	 */
	public static String score2Level(int jni) {
		if (jni >= 1 && jni <= 5) {
			return ScoreConstant.LEVELS[jni - 1];
		}
		return ScoreConstant.LEVELS[0];
	}
}
