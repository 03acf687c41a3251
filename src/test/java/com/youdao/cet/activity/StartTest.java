/*
 * Robolectric tests that walk the start-up path screen by screen. Each test builds an activity,
 * lets the main looper's fake clock run, reads the intent the activity started and builds that
 * screen from it. tap and dragLeft send raw touch events instead of calling performClick or
 * setCurrentItem, so the views' own enabled checks and paging handling decide the outcome. Stored
 * preferences set the state a start depends on: pref_cet_chose for the chosen level and
 * main_launch_version for the rating prompt.
 */
package com.youdao.cet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.setting.FeedBackActivity;
import com.youdao.cet.dialog.AskFeedbackDialog;
import com.youdao.cet.env.Env;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDLoginManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import stubs.server.StubServer;
import testsupport.Await;
import testsupport.Login;

/** The program's start: splash, level choice, guide, home, and what the home screen does at its start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class rather than before each test.
        StubServer.start();
    }

    @Test
    public void firstStartGoesSplashLevelChoiceGuideHome() {
        // With no level stored yet, the splash leads to the level choice.
        Activity choose = next(splash(), CETChooseActivity.class);
        // Confirming before any level is chosen goes through the touch path and neither stores a
        // level nor starts a screen.
        tap(choose.findViewById(R.id.btn_confirm));
        assertFalse(PreferenceUtil.contains("pref_cet_chose"));
        assertNull(shadowOf(choose).getNextStartedActivity());
        // Choosing CET-6 and then confirming stores 1 under pref_cet_chose.
        choose.findViewById(R.id.cet6_view).performClick();
        tap(choose.findViewById(R.id.btn_confirm));
        assertEquals(1, PreferenceUtil.getInt("pref_cet_chose", -1));

        Activity guide = next(choose, GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // Jumps to the last guide page without animation; the drag from there must lead on to
        // home.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        dragLeft(pager);
        next(guide, MainActivity.class);
    }

    @Test
    public void laterStartGoesSplashHome() {
        // A stored level skips both the level choice and the guide.
        PreferenceUtil.putInt("pref_cet_chose", 0);
        next(splash(), MainActivity.class);
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        PreferenceUtil.putInt("pref_cet_chose", 0);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed during the splash and the splash is torn down. Two seconds of looper
        // time let any pending jump fire, and none may have started a screen.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void homeShowsFourTabsAndSwitchesBetweenThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.tab_index, R.id.tab_forum, R.id.tab_course, R.id.tab_mine};
        String[] fragments = {"MainFragment2", "NewForumFragment", "CourseFragment", "MineFragment"};
        // Fragment i is found under the tag String.valueOf(i) and must be the visible one after
        // its tab is clicked.
        for (int i = tabs.length - 1; i >= 0; i--) {
            ((RadioButton) main.findViewById(tabs[i])).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentByTag(String.valueOf(i)).getClass().getSimpleName());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(i)).isVisible());
        }
    }

    @Test
    public void messageBadgeReadsTheCountFromTheServer() throws Exception {
        Login.as("reader@163.com", "listen4cet");
        assertTrue(YDLoginManager.getInstance(RuntimeEnvironment.getApplication()).isLogin());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView mine = (TextView) main.findViewById(R.id.tab_mine);
        // The count arrives asynchronously, so the test waits until 1 is stored. It then checks
        // that the tab's top drawable is the notification one.
        Await.until("the message count", () -> PreferenceUtil.getInt("community_message_count", 0) == 1);
        assertEquals(R.drawable.tab_mine_notification, shadowOf(mine.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void firstStartUnpacksTheCommunityBundle() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        File page = new File(ResourceManager.getInstance().getResourceDir(), "wenda/post_detail.html");
        // The bundle is unpacked in the background, so the test waits until one known page of it
        // exists as a file.
        Await.until("the bundle unpacked", page::isFile);
    }

    @Test
    public void sixthStartAsksForARatingWhoseChoicesOpenFeedbackOrTheMarket() {
        // Five starts of the same version show no rating prompt; the sixth one does.
        for (int start = 1; start <= 5; start++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertFalse(ShadowDialog.getLatestDialog() instanceof AskFeedbackDialog);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AskFeedbackDialog prompt = (AskFeedbackDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.tv_go_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With a market app, the next version's sixth start opens it.
        ComponentName market = new ComponentName("com.market", "com.market.Details");
        // Registers an activity that answers market: view intents, so the grade choice has a
        // target to open.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(market, filter);
        // After a different version is stored, six more starts bring the prompt back, and the
        // current version is stored again.
        PreferenceUtil.putString("main_launch_version", "an older version");
        for (int start = 1; start <= 6; start++) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_grade).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The grade choice opens the market details page for this app's own package.
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), opened.getData());
        assertEquals(Env.agent().version(), PreferenceUtil.getString("main_launch_version", ""));
    }

    private static Activity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Lets the screen's delays pass and opens the screen it started, which must be of the given type. */
    private static Activity next(Activity from, Class<? extends Activity> expected) {
        // Two seconds of fake time let the screen's delayed start run before its started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A finger tapping the view: it clicks only while the view is enabled. */
    private static void tap(View view) {
        // DOWN and then UP 50 ms later at (1,1) inside the view make a click through onTouchEvent,
        // which a disabled view does not turn into a click.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger dragging the pager's last page to the left and letting go: it springs back. */
    private static void dragLeft(ViewPager pager) {
        long now = SystemClock.uptimeMillis();
        // Moves from x 400 down to 200 in 20 px steps 10 ms apart, a drag of 200 px to the left
        // past the last page.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0));
        for (int x = 380; x >= 200; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now += 10, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now += 10, MotionEvent.ACTION_UP, 200, 300, 0));
        // The pager settles through computeScroll. Fifty rounds of 20 ms give it one second of
        // fake time to spring back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
    }
}
