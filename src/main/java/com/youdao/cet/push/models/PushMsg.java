/*
 * Holds one push message: an id, a JSON body, a timestamp, a type and a mutable status. It is
 * built either from raw fields or from a JSON object whose missing keys fall back to defaults.
 */
package com.youdao.cet.push.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsg {
    private String msgId;
    private JSONObject message;
    private long timestamp;
    private int type = -1;
    private int status = 0;

    /**
     * A body string that is not valid JSON is swallowed, and message is left null.
     */
    public PushMsg(String msgId, String message, long timestamp, int type, int status) {
        JSONObject msgObject = null;
        try {
            msgObject = new JSONObject(message);
        } catch (JSONException ignored) {
        }

        this.msgId = msgId;
        this.message = msgObject;
        this.timestamp = timestamp;
        this.type = type;
        this.status = status;
    }

    public PushMsg(String msgId, JSONObject message, long timestamp, int type, int status) {
        this.msgId = msgId;
        this.message = message;
        this.timestamp = timestamp;
        this.type = type;
        this.status = status;
    }

    /**
     * Throws JSONException only when the outer string is not JSON; missing keys inside it fall
     * back to the defaults below.
     */
    public static PushMsg create(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        return create(jsonObject);
    }

    /**
     * An absent msgId gives "". A message that is missing or not an object gives null. Missing
     * timestamp, type and status give 0, -1 and 0.
     */
    public static PushMsg create(JSONObject json) {
        return new PushMsg(
                json.optString("msgId"),
                json.optJSONObject("message"),
                json.optLong("timestamp"),
                json.optInt("type", -1),
                json.optInt("status", 0)
        );
    }

    public String getMsgId() {
        return msgId;
    }

    public JSONObject getMessage() {
        return message;
    }

    public String getMessageString() {
        return message != null ? message.toString() : null;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
