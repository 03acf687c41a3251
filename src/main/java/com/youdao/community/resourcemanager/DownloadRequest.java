/*
 * Describes one download: source URL, target directory, optional file name, listener and a tag.
 */
package com.youdao.community.resourcemanager;

public class DownloadRequest {

	public static final int MAX_RETRY_COUNT = 5;

	/**
	 * DownloadTask.run logs this tag when it is not null.
	 */
	private String tag;
	public String url;
	public String path;
	/**
	 * When this is null or empty, DownloadTask takes the file name from Content-Disposition or
	 * builds one from a timestamp.
	 */
	public String customFileName = null;
	public DownloadListener downloadListener = null;
	public int retryCount = 0;

	public DownloadRequest(String url, String path,
			DownloadListener downloadListener) {
		this.url = url;
		this.path = path;
		this.downloadListener = downloadListener;
	}

	public DownloadRequest(String url, String path, String customFileName,
			DownloadListener downloadListener) {
		this.url = url;
		this.path = path;
		this.customFileName = customFileName;
		this.downloadListener = downloadListener;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
