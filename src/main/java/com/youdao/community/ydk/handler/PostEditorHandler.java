/*
 * Passes url and channel from the JS message, along with the message itself, to
 * BigbangHandlerCallback.postEditor.
 */
package com.youdao.community.ydk.handler;

import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

public class PostEditorHandler  extends BaseJsHandler {

	@Override
	public JSONObject handle(Message message) {
		// A missing key reads as "".
		String url = message.getJSONObjectData().optString("url");
		String channel = message.getJSONObjectData().optString("channel");
		if(mCallback instanceof BigbangHandlerCallback) {
			((BigbangHandlerCallback)mCallback).postEditor(message, url, channel);
		}
		// Returns null instead of a BaseInfo, unlike the handlers that reply at once; the message
		// itself has been handed to the callback.
		return null;
	}

	@Override
	public boolean isIndeterminate() {
		return false;
	}
}
