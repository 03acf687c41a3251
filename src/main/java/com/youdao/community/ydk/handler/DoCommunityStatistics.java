/*
 * Reads statistics fields from the JS message and forwards them to
 * BigbangHandlerCallback.doCommunityStatistics, together with the manager's community source. It
 * then replies at once with a default BaseInfo.
 */
package com.youdao.community.ydk.handler;

import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import org.json.JSONObject;

public class DoCommunityStatistics extends BaseJsHandler {

	@Override
	public JSONObject handle(Message message) {
		JSONObject jsonObject = message.getJSONObjectData();
		// optString gives "" for a missing key, so absent fields are sent as empty strings.
		String activity = jsonObject.optString("activity");
		String action = jsonObject.optString("action");
		String style = jsonObject.optString("style");
		String id = jsonObject.optString("id");
		String sound_length = jsonObject.optString("sound_length");
		// With any other callback type the fields are dropped, but the reply is still sent.
		if(mCallback instanceof BigbangHandlerCallback) {
			((BigbangHandlerCallback)mCallback).doCommunityStatistics(activity, action, style, id, sound_length, mCallback.getDictYDKManager().getCommunitySource());
		}
		return new BaseInfo().toJSONObject();
	}

	@Override
	public boolean isIndeterminate() {
		return true;
	}
}
