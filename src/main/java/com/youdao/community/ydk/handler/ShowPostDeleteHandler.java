/*
 * Forwards the post id from the JS message to BigbangHandlerCallback.showPostDelete and replies at
 * once with a default BaseInfo.
 */
package com.youdao.community.ydk.handler;

import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import org.json.JSONObject;

public class ShowPostDeleteHandler extends BaseJsHandler {

	@Override
	public JSONObject handle(Message message) {
		// The JS key is postId but the value goes out as tid; a missing key gives "".
		String tid = message.getJSONObjectData().optString("postId");
		if(mCallback instanceof BigbangHandlerCallback) {
			((BigbangHandlerCallback)mCallback).showPostDelete(tid);
		}
		return new BaseInfo().toJSONObject();
	}
}
