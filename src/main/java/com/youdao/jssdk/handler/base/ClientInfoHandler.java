/*
 * Answers a JS bridge message with a JSON object describing the client, built from values the
 * HandlerCallback supplies; the incoming message's content is never read.
 */
package com.youdao.jssdk.handler.base;

import android.content.Context;

import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.ClientInfo;

import org.json.JSONObject;

public class ClientInfoHandler extends BaseJsHandler {

	public ClientInfoHandler() {
	}

	public ClientInfoHandler(Context context, HandlerCallback callback) {
		super(context, callback);
	}

	@Override
	public JSONObject handle(Message message) {
		ClientInfo clientInfo = new ClientInfo();
		clientInfo.setImei(mCallback.getIMEI());
		clientInfo.setProductName(mCallback.getProductName());
		clientInfo.setVersion(mCallback.getVersion());
		clientInfo.setLastVersion(mCallback.isLastVersion());
		clientInfo.setDownloadUrl(mCallback.getDownloadUrl());
		clientInfo.setDebug(mCallback.isDebugModel());
		// Each call builds a fresh ClientInfo, so the JSON reflects the callback's answers at the
		// moment of the request.
		return clientInfo.toJSONObject();
	}

}
