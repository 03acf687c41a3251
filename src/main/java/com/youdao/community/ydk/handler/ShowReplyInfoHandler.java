/*
 * Forwards replyCount from the JS message to BigbangHandlerCallback.showReplyInfo and replies at
 * once with a default BaseInfo.
 */
package com.youdao.community.ydk.handler;

import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import org.json.JSONObject;

public class ShowReplyInfoHandler  extends BaseJsHandler{

	@Override
	public JSONObject handle(Message message) {
		// optInt gives 0 when the key is missing or cannot be read as a number.
		int replyCount = message.getJSONObjectData().optInt("replyCount");
        if(mCallback instanceof BigbangHandlerCallback) {
            ((BigbangHandlerCallback)mCallback).showReplyInfo(replyCount);
        }
		return new BaseInfo().toJSONObject();
	}

}
