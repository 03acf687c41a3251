/*
 * Passes postId, replyTo and the silence flag from the JS message, along with the message itself,
 * to BigbangHandlerCallback.showReplyEditor.
 */
package com.youdao.community.ydk.handler;

import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import org.json.JSONObject;

public class ShowReplyEditorHandler extends BaseJsHandler {

	@Override
	public JSONObject handle(Message message) {
		JSONObject jsonObject = message.getJSONObjectData();
		String postId = jsonObject.optString("postId");
		String replyTo = jsonObject.optString("replyTo");
		// silence is false when the key is absent.
		boolean silence = jsonObject.optBoolean("silence", false);
		if(mCallback instanceof BigbangHandlerCallback) {
			((BigbangHandlerCallback)mCallback).showReplyEditor(message, silence,postId, replyTo);
		}
		// Returns null rather than a BaseInfo; the message goes to the callback with the fields.
		return null;
	}

	@Override
	public boolean isIndeterminate() {
		return false;
	}
}
