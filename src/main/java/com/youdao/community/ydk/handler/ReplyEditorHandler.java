/*
 * Passes url, postId and replyTo from the JS message, along with the message itself, to
 * BigbangHandlerCallback.replyEditor.
 */
package com.youdao.community.ydk.handler;

import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

public class ReplyEditorHandler extends BaseJsHandler{


	@Override
	public JSONObject handle(Message message) {
		// Each missing key reads as "".
		String url = message.getJSONObjectData().optString("url");
		String postId = message.getJSONObjectData().optString("postId");
		String replyTo = message.getJSONObjectData().optString("replyTo");
		if(mCallback instanceof BigbangHandlerCallback) {
			((BigbangHandlerCallback)mCallback).replyEditor(message, url, postId, replyTo);
		}
		// Returns null rather than a BaseInfo; the callback received the message along with the
		// fields.
		return null;
	}

	@Override
	public boolean isIndeterminate() {
		return false;
	}

}
