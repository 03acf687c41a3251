/*
 * Forwards the title field from the JS message to BigbangHandlerCallback.setTitle and replies at
 * once with a default BaseInfo.
 */
package com.youdao.community.ydk.handler;

import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import org.json.JSONObject;

public class SetTitleHandler extends BaseJsHandler {

	@Override
	public JSONObject handle(Message message) {
		// A missing title reads as "", so the empty string is passed on as the title.
		String title = message.getJSONObjectData().optString("title");
		if(mCallback instanceof BigbangHandlerCallback) {
			((BigbangHandlerCallback)mCallback).setTitle(title);
		}
		return new BaseInfo().toJSONObject();
	}

	@Override
	public boolean isIndeterminate() {
		return true;
	}
}
