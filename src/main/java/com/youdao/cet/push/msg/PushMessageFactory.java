/*
 * Turns a JSON string into a push message object chosen by its type key, and gives every message a
 * shared way to post a notification. create parses the string and picks a subclass. It builds that
 * subclass reflectively through instance, which hands it the whole JSON object via setData. The
 * caller then runs doPush, which PushUpdate ends in notifyMsg.
 */
package com.youdao.cet.push.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.youdao.cet.R;
import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.push.models.PushUpdate;

import java.util.Random;

import org.json.JSONObject;

/**
 * 消息推送
 */
public class PushMessageFactory {
    /**
     * Lollipop and later versions get the white small icon; earlier versions get the other
     * drawable.
     */
    public static int getPushSmallIc() {
        boolean greaterLolip = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return greaterLolip ? R.drawable.logo_push_small_white : R.drawable.logo_push_small;
    }

    /**
     * Throws JSONException for malformed input, and IllegalArgumentException when type is absent
     * or is not push_update.
     */
    public static PushMessage create(String value) throws java.lang.Exception {
        JSONObject valueObject = new JSONObject(value);
        String s = valueObject.optString("type");
        PushMessage message = null;
        switch (s) {
            case "push_update":
                message = instance(PushUpdate.class, valueObject);
                break;
        }
        if (TextUtils.isEmpty(s) || message == null) {
            throw new IllegalArgumentException();
        }

        return message;
    }

    public static PushMessage instance(Class<? extends PushMessage> clazz, JSONObject msg)
            throws Exception {
        // Needs an accessible no-argument constructor; reflection failures propagate to the
        // caller.
        PushMessage message = clazz.newInstance();
        message.setData(msg);
        return message;
    }

    public static abstract class PushMessage {
        /**
         * Drawn once per instance from 0 to Integer.MAX_VALUE - 1. Posting under an id that is
         * already shown replaces that notification.
         */
        public final int pushNotifyId = new Random().nextInt(Integer.MAX_VALUE);

        public abstract void setData(JSONObject msgContent);

        public abstract void doPush(Context ctx);

        protected void notifyMsg(Context ctx, Intent intent, int requestCode,
                                 String contentTitle, String content, int msgId) {
            // The home activity sits beneath the target intent, so leaving the target returns to
            // the home screen instead of closing the task.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
            stackBuilder.addNextIntent(new Intent(ctx, MainActivity.class));
            stackBuilder.addNextIntent(intent);

            // FLAG_UPDATE_CURRENT makes an existing pending intent with the same request code take
            // this intent's extras.
            PendingIntent pi = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder2 = new NotificationCompat.Builder(ctx);
            builder2.setContentIntent(pi)
                    .setContentTitle(contentTitle)
                    .setContentText(content)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setAutoCancel(true)
                    .setSmallIcon(getPushSmallIc())
                    .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),
                            R.drawable.ic_push_big));
            NotificationManager notifManager = (NotificationManager)
                    ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification;
            notification = builder2.build();
            notifManager.notify(msgId, notification);
        }
    }
}
