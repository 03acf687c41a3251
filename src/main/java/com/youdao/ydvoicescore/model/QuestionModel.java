package com.youdao.ydvoicescore.model;

import java.io.Serializable;

/**
 * One speaking question: its id, the sentence to read and the address of its audio.
 */
public class QuestionModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String question;
	private String audio;

	public long getId() {
		return id;
	}

	public String getQuestion() {
		return question;
	}

	public String getAudio() {
		return audio;
	}
}
