/*
 * Uploads a recorded audio file for scoring as an asynchronous multipart POST. The result reaches
 * the caller only through responseHandler.
 */
package com.youdao.ydvoicescore.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.youdao.commoninfo.info.YDAccountInfoManager;

import java.io.File;

public class NetworkScoreUtils {
	public static String requestVoiceReview(Context mcontext, String orgData,
			String voiceId, String resultAudioPath, String recordType,
			AsyncHttpResponseHandler responseHandler) {
		// Returned unchanged as a single-space string on both paths. The method returns before the
		// server answers.
		String mp3AudioThisPorcess = " ";
		AsyncHttpClient client = new AsyncHttpClient();
		File outFile = new File(resultAudioPath);
		RequestParams params = new RequestParams();
		try {
			// If the file cannot be added, the request is not posted and responseHandler is told
			// of the failure.
			params.put("your_file", outFile);
			// The comparison is case-sensitive. "MKST" and "SORT" request getMKSTResult with
			// isDial "1"; any other type, such as "REPE", requests getFeedback with isDial "0".
			if ("MKST".equals(recordType) || "SORT".equals(recordType)) {
				params.put("method", "getMKSTResult");
				params.put("isDial", "1");
			} else {
				params.put("method", "getFeedback");
				params.put("isDial", "0");
			}
			params.put("orgData", orgData);
			params.put("voiceId", voiceId);
			params.put("isILT", "true");
		} catch (Exception e1) {
			e1.printStackTrace();
			responseHandler.onFailure(0, null, null, e1);
			return mp3AudioThisPorcess;
		}
		// Session and login headers are added only when the account manager instance exists;
		// otherwise the request is posted without them.
		if (YDAccountInfoManager.getInstance() != null) {
			client.addHeader("DICT_SESS", YDAccountInfoManager.getInstance()
					.getSessionCookie());
			client.addHeader("DICT_LOGIN", YDAccountInfoManager.getInstance()
					.getLoginCookie());
		}

		client.post("https://voice.example/m.a", params, responseHandler);

		return mp3AudioThisPorcess;
	}

}
