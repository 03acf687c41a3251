/*
 * Callbacks that DownloadTask makes for one request, delivered through a Handler on the thread
 * that built the task.
 */
package com.youdao.community.resourcemanager;

public interface DownloadListener {
	public void onDownloadStart(DownloadRequest request);
	
	public void onDownloadError(DownloadRequest request, Throwable e);
	
	public void onDownloadProgress(DownloadRequest request, int percent);
	
	public void onDownloadFinish(DownloadRequest request);
}
