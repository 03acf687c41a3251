/*
 * Delivers a push message through ServiceManager for the app's package and checks the outcome.
 * With push on, one notification appears carrying the message's title and alert. Its tap opens
 * WebviewActivity with the message's url and title, with MainActivity beneath it. With the
 * settings switch clicked first, no notification appears and the settings screen stays open.
 */
package com.youdao.cet.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.pushservice.core.ServiceManager;
import com.youdao.cet.R;
import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.activity.SplashActivity;
import com.youdao.cet.activity.WebviewActivity;
import com.youdao.cet.activity.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;
import testsupport.Await;

/** Push messages handed to the app by the push service: a notification opening its page, and the settings' switch. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Its title, alert and url are the values expected in the notification and in the page's
     * extras.
     */
    private static final String MESSAGE = "{\"type\":\"push_update\",\"title\":\"四级真题更新\","
            + "\"alert\":\"新增2024年6月听力真题\",\"url\":\"http://cet.example/page/reading?type=cet4\"}";

    private NotificationManager notifications;
    private String domain;

    @Before
    public void start() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The package name is the domain passed to deliver, so the message is addressed to this
        // app.
        domain = app.getPackageName();
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    @Test
    public void messageBecomesANotificationThatOpensItsPage() throws Exception {
        // deliver's boolean result is the condition handed to Await.until under the label for the
        // registration.
        Await.until("the registration", () -> ServiceManager.getInstance().deliver(domain, MESSAGE));
        // size() == 1 means the message produced exactly one notification, and get(0) below relies
        // on that.
        Await.until("the notification", () -> shadowOf(notifications).size() == 1);

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("四级真题更新", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("新增2024年6月听力真题", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the tap: the page over the home screen
        notification.contentIntent.send();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://cet.example/page/reading?type=cet4", page.getStringExtra("url"));
        // Index 0 of the pending intent's saved intents is the bottom of the started stack, so
        // MainActivity lies beneath the page.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntents()[0].getComponent().getClassName());
        assertEquals("四级真题更新", page.getStringExtra("title"));
    }

    @Test
    public void switchedOffInSettingsNoNotificationShows() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_push_switch).performClick();

        Await.until("the registration", () -> ServiceManager.getInstance().deliver(domain, MESSAGE));
        // Idling the main looper runs any work the delivery posted, so an empty notification list
        // is not just a task that has not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(setting.isFinishing());
    }
}
