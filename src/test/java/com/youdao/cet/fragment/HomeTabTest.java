/*
 * Tests the home tab of MainActivity against a stub server whose home feed HomeHandlers can switch
 * off. Each test builds a fresh MainActivity with home(), waits on asynchronous loads with Await
 * and reads started intents from the shadow activity. The server starts once for the class, and
 * the feed is turned back on after every test, so one test cannot leave it down for the next.
 * Several tests rely on state that outlives one activity: the cached feed after a failed load, a
 * launch popup shown once, and the day's tasks after login.
 */
package com.youdao.cet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.activity.WebviewActivity;
import com.youdao.community.activity.CommunityActivity;
import com.youdao.cet.activity.ListenSubjectActivity;
import com.youdao.cet.activity.login.LoginActivity;
import com.youdao.cet.activity.morningPractice.MorningPracticeActivity;
import com.youdao.cet.activity.speaking.PractiveSplitActivity;
import com.youdao.cet.activity.task.DailyTaskActivity;
import com.youdao.cet.activity.words.WordsRemActivity;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDLoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubs.server.HomeHandlers;
import stubs.server.StubServer;
import testsupport.Await;
import testsupport.Login;

/** The home tab (MainFragment2) of MainActivity against the home feed of the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class; @BeforeClass requires a static method.
        StubServer.start();
    }

    @After
    public void serverUp() {
        // @After runs even when a test fails midway, so the feed is restored either way.
        HomeHandlers.setDown(false);
    }

    @Test
    public void feedShowsTheFirstPageLoadsTheNextAtTheEndAndOpensItsItems() throws Exception {
        MainActivity main = home();
        RecyclerView list = feed(main);
        // header + 10 items + footer
        Await.until("the first page", () -> list.getAdapter().getItemCount() == 12);

        // Scrolling to the footer at 11 asks for the next page; 15 means 15 - 2 = 13 items, three
        // more than the first page.
        list.scrollToPosition(11);
        Await.until("the next page", () -> list.getAdapter().getItemCount() == 15);

        // Position 1 is the first item after the header; a post item opens CommunityActivity and
        // an article item WebviewActivity.
        item(list, 1).performClick();
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), post.getComponent().getClassName());
        assertTrue(post.getStringExtra("url").endsWith("post_detail.html?id=1"));
        item(list, 2).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://cet.example/page/article?id=2", page.getStringExtra("url"));
    }

    @Test
    public void withoutTheServerTheReloadControlThenTheCachedFeed() throws Exception {
        // Switched off before the activity is built, so the first load fails.
        HomeHandlers.setDown(true);
        MainActivity main = home();
        RecyclerView list = feed(main);
        View reload = main.findViewById(R.id.reload_ll);
        // The refresh spinner stopping marks the end of the failed load.
        Await.until("the failed load", () -> !((android.support.v4.widget.SwipeRefreshLayout)
                main.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(View.VISIBLE, reload.getVisibility());
        // A single adapter item is left after the failure, with no feed rows.
        assertEquals(1, list.getAdapter().getItemCount());

        HomeHandlers.setDown(false);
        main.findViewById(R.id.tv_reload).performClick();
        Await.until("the reloaded feed", () -> list.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, reload.getVisibility());

        // Down again with a new MainActivity: the 12 rows must come from what the earlier
        // successful load cached.
        HomeHandlers.setDown(true);
        MainActivity again = home();
        RecyclerView cached = feed(again);
        Await.until("the failed load", () -> !((android.support.v4.widget.SwipeRefreshLayout)
                again.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(12, cached.getAdapter().getItemCount());
        assertEquals("四级听力怎么练？", ((TextView) item(cached, 1).findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void headerShortcutsOpenTheirScreensAndShowTheCountdown() throws Exception {
        // Logged out so that the plan shortcut at the end opens LoginActivity.
        YDLoginManager.getInstance(RuntimeEnvironment.getApplication()).logout();
        // Choice 1 selects index 1 of the writing, translation and reading URL arrays and the
        // matching countdown label.
        PreferenceUtil.putInt("pref_cet_chose", 1);
        MainActivity main = home();
        TextView left = (TextView) main.findViewById(R.id.tv_left_time);
        // The countdown shows "0" until the header data arrives.
        Await.until("the countdown", () -> !"0".equals(left.getText().toString()));
        // The expected number comes from the saved home info JSON, cetRemain.remain, so the test
        // follows whatever the server sent.
        int remain = new JSONObject(PreferenceUtil.getString("home_info_line", null)).getJSONObject("cetRemain").getInt("remain");
        assertEquals(String.valueOf(remain), left.getText().toString());
        assertEquals("距离六级考试还有", ((TextView) main.findViewById(R.id.tv_cet_type)).getText().toString());

        assertOpens(main, R.id.item_speaking, PractiveSplitActivity.class);
        assertOpens(main, R.id.item_words, WordsRemActivity.class);
        // The listening shortcut passes type 1 for the chosen level.
        assertEquals(1, assertOpens(main, R.id.item_listen, ListenSubjectActivity.class).getIntExtra("type", -1));
        assertOpens(main, R.id.item_morning_practice, MorningPracticeActivity.class);
        assertEquals(HttpConsts.WRITING_URL[1], assertOpens(main, R.id.item_writing, WebviewActivity.class).getStringExtra("url"));
        assertEquals(HttpConsts.TRANSLATION_URL[1], assertOpens(main, R.id.item_translation, WebviewActivity.class).getStringExtra("url"));
        assertEquals(HttpConsts.READING_URL[1], assertOpens(main, R.id.item_reading, WebviewActivity.class).getStringExtra("url"));
        assertOpens(main, R.id.tv_plan, LoginActivity.class);
    }

    @Test
    public void bannerSlidesOpenTheirPostPageAndChannel() throws Exception {
        MainActivity main = home();
        View banner = main.findViewById(R.id.banner_ad_image);
        Await.until("the banner", () -> banner.getVisibility() == View.VISIBLE);
        ViewPager pager = (ViewPager) banner.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());

        Set<String> opened = new HashSet<>();
        // Collected into a set, so the order of the pager's child views does not matter.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            // Everything up to "/wenda/" is stripped so local pages compare by page and query; a
            // web URL without that part is kept whole.
            opened.add(shadowOf(main).getNextStartedActivity().getStringExtra("url").replaceAll(".*/wenda/", ""));
        }
        assertEquals(new HashSet<>(Arrays.asList("post_detail.html?id=1", "http://cet.example/page/tips",
                "channel_detail.html?id=36")), opened);
    }

    @Test
    public void launchPopupOpensItsPageOnceOnly() throws Exception {
        MainActivity main = home();
        // The popup is read from the application shadow's latest popup window.
        Await.until("the launch popup", () -> popup() != null && popup().isShowing());
        PopupWindow shown = popup();
        shown.getContentView().performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://cet.example/page/activity", page.getStringExtra("url"));
        // Clicking the content opens the page and dismisses the popup.
        assertFalse(shown.isShowing());

        RecyclerView list = feed(home());
        Await.until("the feed", () -> list.getAdapter().getItemCount() == 12);
        // A second start with the feed loaded shows no new popup: the latest one is still the
        // dismissed one.
        assertSame(shown, popup());
    }

    @Test
    public void taskPopupListsTheDaysTasksWhichOpenTheirScreens() throws Exception {
        // Logged in, so the day's tasks exist for the task popup.
        Login.as("reader@163.com", "listen4cet");
        // The launch popup comes first; once closed, the next start shows the day's tasks.
        home();
        Await.until("the launch popup", () -> popup() != null && popup().isShowing());
        // Closed by its close button, which lets the next start show the tasks.
        popup().getContentView().findViewById(R.id.action_close_btn).performClick();

        MainActivity main = home();
        Await.until("the task popup", () -> taskDialog(main) != null);
        LinearLayout tasks = (LinearLayout) taskDialog(main).getDialog().findViewById(R.id.ll_task);
        // Four tasks; the last, at index 3, is sign-in.
        assertEquals(4, tasks.getChildCount());
        assertEquals("签到", ((TextView) tasks.getChildAt(3).findViewById(R.id.tv_task_name)).getText().toString());

        View sign = tasks.getChildAt(3).findViewById(R.id.iv_task_btn);
        sign.performClick();
        // Signing in finishes that task at once: its button is disabled and one task counts as
        // finished, while the words task at index 0 stays open.
        assertFalse(sign.isEnabled());
        assertEquals(1, TaskManager.getInstance(main).getFinishedSize());
        NewTaskInfo words = TaskManager.getInstance(main).getDailyTasks().get(0);
        assertFalse(words.isFinished());

        // The words task opens WordsRemActivity; idling the looper then removes the dialog, and
        // the home top bar shows the task-underway text.
        tasks.getChildAt(0).findViewById(R.id.iv_task_btn).performClick();
        assertEquals(WordsRemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(taskDialog(main));
        assertEquals(main.getString(R.string.task_main_underway), ((TextView) main.findViewById(R.id.tv_top)).getText().toString());
        // With a login and tasks underway, the plan shortcut opens DailyTaskActivity instead of
        // LoginActivity.
        assertOpens(main, R.id.tv_plan, DailyTaskActivity.class);
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView feed(Activity main) {
        return (RecyclerView) main.findViewById(R.id.list);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static TaskDialogFragment taskDialog(MainActivity main) {
        // The home fragment, tagged "0", hosts the task dialog in its child fragment manager.
        return (TaskDialogFragment) main.getSupportFragmentManager().findFragmentByTag("0")
                .getChildFragmentManager().findFragmentByTag(TaskDialogFragment.TAG);
    }

    /** The feed row at the adapter position, scrolled into view. */
    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // 100 ms of virtual time for the RecyclerView to lay out after scrolling, so the holder
        // exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent assertOpens(Activity main, int id, Class<? extends Activity> screen) {
        main.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // If the click started nothing, the failure message names the expected screen.
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
