package com.youdao.cet.push;

import android.content.Context;

import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.youdao.cet.common.util.Logcat;
import com.youdao.cet.push.msg.PushMessageFactory;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;

/**
 * Push through the NetEase push service, under the app's package name: registers at start, binds
 * the signed-in user, and shows each message that arrives as a notification while the push switch
 * of the settings is on.
 */
public class PushManager {
    private static final String TAG = PushManager.class.getSimpleName();

    public static void registerPush(final Context context) {
        final String domain = context.getPackageName();
        final ServiceManager service = ServiceManager.getInstance();
        service.register(domain, new EventHandler() {
            @Override
            public void processEvent(Event event) {
                if (!event.isSuccess()) {
                    Logcat.d(TAG, "register failed");
                    return;
                }
                service.addEventHandler(domain, new EventHandler() {
                    @Override
                    public void processEvent(Event event) {
                        showMessage(context, event.getMsg());
                    }
                });
                if (YDLoginManager.getInstance(context).isLogin()) {
                    service.bindAccount(domain, YDUserManager.getInstance(context).getUserId(), null);
                }
            }
        });
    }

    public static void unBindAccount(Context context, EventHandler handler) {
        ServiceManager.getInstance().unbindAccount(context.getPackageName(), handler);
    }

    private static void showMessage(Context context, String message) {
        // Read when each message arrives, so switching push off in the settings stops the next one.
        if (!PreferenceUtil.getBoolean("push_switch", true)) {
            return;
        }
        try {
            PushMessageFactory.create(message).doPush(context);
        } catch (Exception e) {
            Logcat.e(TAG, "unknown push message", e);
        }
    }
}
