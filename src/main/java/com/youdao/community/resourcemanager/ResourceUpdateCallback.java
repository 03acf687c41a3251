/*
 * Declares one callback for signalling that a resource update finished.
 */
package com.youdao.community.resourcemanager;

public interface ResourceUpdateCallback {
	void onUpdateFinishCallback();
}
