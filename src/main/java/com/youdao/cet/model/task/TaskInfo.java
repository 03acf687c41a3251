/*
 * Plain data holder for a task entry with message URL, template, post id and click URL, each read
 * and written through a getter and setter.
 */
package com.youdao.cet.model.task;

public class TaskInfo {

	private String msgUrl;
	/**
	 * Starts as an empty string, so a TaskInfo that never had its template set returns "" rather
	 * than null; the other three fields start as null.
	 */
	private String template = "";
	private String postId;
	private String clickUrl;

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
}
