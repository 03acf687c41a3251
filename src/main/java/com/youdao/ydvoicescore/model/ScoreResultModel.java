/*
 * Holds one pronunciation scoring result: the record type, a level string, an engine number and
 * gen, plus two lists of SpeakingErrorModel entries, confusion and error. status and jni are
 * filled only through their setters. Callers either pass values to a constructor or start empty
 * and use the setters.
 */
package com.youdao.ydvoicescore.model;

import java.util.List;

public class ScoreResultModel {
	private String status;
	private String recordType;
	private String level;
	private int engine;
	private String gen;
	private String feedback;
	private String jni;
	private List<SpeakingErrorModel> confusion;
	private List<SpeakingErrorModel> error;

	public ScoreResultModel() {
		super();
	}

	/**
	 * Leaves confusion and error null, so callers reading those lists must handle null.
	 */
	public ScoreResultModel(String recordType, String level, int engine,
			String gen) {
		super();
		this.recordType = recordType;
		this.level = level;
		this.engine = engine;
		this.gen = gen;
	}

	/**
	 * Stores the given lists as they are passed, without checking them for null.
	 */
	public ScoreResultModel(String recordType, String level,
			List<SpeakingErrorModel> confusion,
			List<SpeakingErrorModel> error, int engine, String gen) {
		super();
		this.recordType = recordType;
		this.level = level;
		this.confusion = confusion;
		this.error = error;
		this.engine = engine;
		this.gen = gen;
	}

	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getEngine() {
		return engine;
	}

	public void setEngine(int engine) {
		this.engine = engine;
	}

	public String getGen() {
		return gen;
	}

	public void setGen(String gen) {
		this.gen = gen;
	}

	public String getJni() {
		return jni;
	}

	public void setJni(String jni) {
		this.jni = jni;
	}

	public List<SpeakingErrorModel> getConfusion() {
		return confusion;
	}

	public void setConfusion(List<SpeakingErrorModel> confusion) {
		this.confusion = confusion;
	}

	public List<SpeakingErrorModel> getError() {
		return error;
	}

	public void setError(List<SpeakingErrorModel> error) {
		this.error = error;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
