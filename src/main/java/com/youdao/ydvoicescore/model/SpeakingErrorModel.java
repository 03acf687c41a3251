package com.youdao.ydvoicescore.model;

/**
 * One word the scorer marked in a result's error or confusion list: the word, its phonetic and
 * its zero-based position in the scored text.
 */
public class SpeakingErrorModel {
	private String word;
	private String phonetic;
	private int pos;

	public int getPos() {
		return pos;
	}
}
