/*
 * Reads replyCount from the message's Gson data and forwards it to BigbangHandlerCallback.showUC,
 * replying with a default BaseInfo.
 */
package com.youdao.community.ydk.handler;

import com.google.gson.JsonElement;
import com.youdao.community.ydk.BigbangHandlerCallback;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.BaseInfo;

import org.json.JSONObject;

public class ShowUCHandler extends BaseJsHandler{

	@Override
    public JSONObject handle(final Message message) {
        if(mCallback instanceof BigbangHandlerCallback) {
        	message.getJSONObjectData();
	        int count = 0;
	        // Reads from the Gson tree, message.data, not from the JSONObject.
	        JsonElement jsonElement = message.data.get("replyCount");
	        if (jsonElement != null) {
	        	try {
	        		// getAsInt also parses numeric strings: {"replyCount":"12"} gives 12. A
	        		// non-numeric or JSON null value throws, the exception is swallowed, and count
	        		// stays 0.
	        		count = jsonElement.getAsInt();
					} catch(Exception e) {
				}
	        }
	        ((BigbangHandlerCallback)mCallback).showUC(count);
        }
        // The default reply is returned even when the callback is another type and showUC was not
        // called.
        return new BaseInfo().toJSONObject();
    }

}
