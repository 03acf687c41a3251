/*
 * Plain data holder for the main screen: a head item, CET remaining-date info, a list of info
 * items and a task, each kept through a getter and setter pair with no checks; every field starts
 * as null until set.
 */
package com.youdao.cet.model;

import com.youdao.cet.model.task.TaskInfo;

import java.util.List;

public class MainInfo {

	private MainInfoItem head;
	private CETDateInfo cetRemain;
	private List<MainInfoItem> infoline;
	private TaskInfo task;

	public MainInfoItem getHead() {
		return head;
	}

	public void setHead(MainInfoItem head) {
		this.head = head;
	}

	public CETDateInfo getCetRemain() {
		return cetRemain;
	}

	public void setCetRemain(CETDateInfo cetRemain) {
		this.cetRemain = cetRemain;
	}

	public List<MainInfoItem> getInfoline() {
		return infoline;
	}

	public void setInfoline(List<MainInfoItem> infoline) {
		this.infoline = infoline;
	}

	public TaskInfo getTask() {
		return task;
	}

	public void setTask(TaskInfo task) {
		this.task = task;
	}
}
