/*
 * Push message that shows a system notification built from three text fields. The factory fills it
 * through setData, and doPush then posts it under the instance's random notification id.
 */
package com.youdao.cet.push.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.activity.WebviewActivity;
import com.youdao.cet.push.msg.PushMessageFactory;

import org.json.JSONObject;

public class PushUpdate extends PushMessageFactory.PushMessage {
    private final static String YNOTE_INSTALL_TYPE = "ynote_install_from_dict";
    private String alert;
    private String title;
    private String url;

    @Override
    public void setData(JSONObject msgContent) {
        // optString yields "" for absent keys, so after setData none of the three fields is null.
        // Before setData they are null, and doPush then falls back to the home screen.
        alert = msgContent.optString("alert");
        title = msgContent.optString("title");
        url = msgContent.optString("url");
    }

    @Override
    public void doPush(Context ctx) {
        // The notification opens the message's page, or the home screen when it names none.
        Intent intent = TextUtils.isEmpty(url) ? new Intent(ctx, MainActivity.class)
                : new Intent(ctx, WebviewActivity.class).putExtra("title", title).putExtra("url", url);
        // The same random id serves as both the PendingIntent request code and the notification
        // id, so two instances collide only on equal random draws.
        notifyMsg(ctx, intent, pushNotifyId, title, alert, pushNotifyId);
    }

    private boolean isYNoteInstallPush(String url) {
        boolean isYNoteInstallPush = false;
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                String type = uri.getQueryParameter("type");
                if (YNOTE_INSTALL_TYPE.equals(type)) {
                    isYNoteInstallPush = true;
                }
            }
        } catch (Exception e) {

        }
        return isYNoteInstallPush;
    }
}
