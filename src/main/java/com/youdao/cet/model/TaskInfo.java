package com.youdao.cet.model;

public class TaskInfo {

	private String msgUrl;
	/**
	 * Starts as an empty string, so getTemplate returns non-null unless null is set. msgUrl and
	 * postId start null.
	 */
	private String template = "";
	private String postId;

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
}
