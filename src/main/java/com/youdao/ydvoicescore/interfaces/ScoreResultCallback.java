/*
 * Receives a scoring result, on success with a flag telling whether scoring has finished.
 */
package com.youdao.ydvoicescore.interfaces;

import com.youdao.ydvoicescore.model.ScoreResultModel;

public interface ScoreResultCallback {
	void onFail(ScoreResultModel sr);
	void onSucc(ScoreResultModel sr, boolean isFinish);
}
