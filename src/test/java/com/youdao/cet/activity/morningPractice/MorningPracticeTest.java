/*
 * Drives the morning practice screens with Robolectric against StubServer. The list is always
 * reached the way a user reaches it, from a fresh MainActivity's header shortcut, and each check
 * waits for the swipe-refresh indicator to stop before it reads rows. MorningPracticeHandlers
 * switches the server off for the offline case, and ShadowMediaPlayer is told in advance how each
 * audio file behaves, so playback can be tested without real audio. The downloaded audio of
 * practice m12 sits in a shared folder, and setUp deletes it, so each download starts from
 * nothing.
 */
package com.youdao.cet.activity.morningPractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.youdao.cet.R;
import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.activity.WebviewActivity;
import com.youdao.cet.activity.login.LoginActivity;
import com.youdao.cet.common.constant.Consts;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.cet.view.AudioPlayerView;
import com.youdao.ydaccount.login.YDLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import stubs.server.MorningPracticeHandlers;
import stubs.server.StubServer;
import testsupport.Await;
import testsupport.Login;

/**
 * Morning practice: the list reached from the home header (pages, offline copy), paid items that
 * stay closed, and a practice's text page with its audio downloaded, played and its position kept.
 */
@RunWith(RobolectricTestRunner.class)
public class MorningPracticeTest {

    /**
     * Runs before each test so a download, a login or a server switch from one test never carries
     * into the next.
     */
    @Before
    public void setUp() {
        StubServer.start();
        // Removes the m12 audio an earlier run may have left, so the detail test really downloads
        // it.
        audio("m12").delete();
        // A throwaway Activity only supplies a context for the login manager's instance.
        YDLoginManager.getInstance(Robolectric.buildActivity(Activity.class).get()).logout();
    }

    @After
    public void tearDown() {
        // Brings the server back, since offlineListShowsTheCachedFirstPage turns it off.
        MorningPracticeHandlers.setDown(false);
    }

    /**
     * The first page holds the aphorism header and the free and paid rows; a second page brings
     * the total to 12.
     */
    @Test
    public void homeShortcutListsAphorismAndPracticesPageByPage() throws Exception {
        MorningPracticeActivity list = openList();

        ListView view = (ListView) list.findViewById(R.id.lv_morning_practice);
        // The aphorism is looked up from the window's decor view rather than from the list.
        assertEquals("The secret of getting ahead is getting started.", text(list.getWindow().getDecorView(), R.id.aphorismSen_text));
        assertEquals("-Mark Twain", text(list.getWindow().getDecorView(), R.id.author_text));
        View first = row(list, 0);
        assertEquals("晨读：A letter to my future self", text(first, R.id.item_title));
        assertEquals("2024.03.12", text(first, R.id.item_date));
        // The first row is free, so its paid mark is INVISIBLE; the second row is paid and shows
        // the mark.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_vip).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_vip).getVisibility());

        // When the first load has not already brought both pages, the list's last adapter entry is
        // clicked to ask for more; the test then waits either way.
        if (practices(list) < 12) {
            view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view).performClick();
        }
        // Expects exactly 12 practices once the second page is in.
        Await.until("the second page", () -> practices(list) == 12);
        assertEquals("晚练：Spring festival travel", text(row(list, 11), R.id.item_title));
    }

    @Test
    public void offlineListShowsTheCachedFirstPage() throws Exception {
        // The first open loads the first page while the server is up.
        openList();
        // With the server down, the second open's reload fails.
        MorningPracticeHandlers.setDown(true);

        MorningPracticeActivity list = openList();
        awaitLoaded("the failed reload", list);

        // The 10 rows come from the page kept by the first open.
        assertEquals(10, practices(list));
        assertEquals("晨读：A letter to my future self", text(row(list, 0), R.id.item_title));
    }

    /**
     * Row 1 is a paid practice: logged out it asks for login, logged in it asks for purchase, and
     * after the purchase page it still does.
     */
    @Test
    public void paidItemStaysClosedLoggedOutAndLoggedIn() throws Exception {
        MorningPracticeActivity list = openList();
        row(list, 1).performClick();
        // The dialog shows instead of the practice, so nothing has been started yet.
        AlertDialog loginDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您未登录", shadowOf(loginDialog).getTitle().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
        loginDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the login screen start after the button's click handler has run.
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Signs in without the login screens, directly through the account manager.
        logIn("reader@163.com", "listen4cet");
        row(list, 1).performClick();
        AlertDialog buyDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您未购买", shadowOf(buyDialog).getTitle().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
        buyDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent buy = shadowOf(list).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), buy.getComponent().getClassName());
        // The purchase page gets the practice id and its course id in the query.
        assertTrue(buy.getStringExtra("url").endsWith("/course/buy?practiceId=m11&courseId=c201"));

        // Back from the purchase page the list reloads, and the course is still not bought.
        shadowOf(list).receiveResult(buy, Activity.RESULT_CANCELED, null);
        // The list reloads on the purchase page's result, and the test waits until that reload is
        // done before clicking again.
        awaitLoaded("the reload", list);
        row(list, 1).performClick();
        assertEquals("您未购买", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Opens row 0 (practice m12), checks the task banner and the page, downloads the audio, seeks
     * to 2.5 s, then reopens and finds the same position kept.
     */
    @Test
    public void detailDownloadsAudioPlaysItAndKeepsThePosition() throws Exception {
        // Declares the m12 file as 4000 ms long with no preparation delay; these are the numbers
        // behind the "00:02/00:04" checked at the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio("m12").getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MorningPracticeActivity list = openList();
        row(list, 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MorningPracticeDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Today's one-minute new-listening task, as the home screen leaves it in the task manager.
        NewTaskInfo task = new Gson().fromJson("{\"type\":\"TIME_NEW\",\"name\":\"新版听力\",\"num\":1}", NewTaskInfo.class);
        // The task is added to the list getDailyTasks returns, before the detail screen is built.
        List<NewTaskInfo> tasks = TaskManager.getInstance(list).getDailyTasks();
        tasks.add(task);

        ActivityController<MorningPracticeDetailActivity> controller = Robolectric.buildActivity(MorningPracticeDetailActivity.class, intent).setup();
        MorningPracticeDetailActivity detail = controller.get();
        View banner = detail.findViewById(R.id.layout_task_progress);
        assertEquals("今日新版听力任务进行中", text(banner, R.id.tv_notice));
        // Progress above zero shows the task timer has ticked at least once.
        Await.until("the task timer", () -> ((ProgressBar) banner.findViewById(R.id.progress_bar)).getProgress() > 0);
        // Taken out again, so the task does not stay in the task manager's list after this test.
        tasks.remove(task);
        assertEquals("http://cet.example/practice/page?id=m12", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        // With no audio on disk, the closed player's button offers the download dialog.
        detail.findViewById(R.id.audio_off).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        download.findViewById(R.id.btn_download).performClick();
        AudioPlayerView player = (AudioPlayerView) detail.findViewById(R.id.audio_on);
        // The playing view shows once the download has finished.
        Await.until("the download", () -> player.getVisibility() == View.VISIBLE);
        // Over 30000 bytes shows a real body came down, not an empty file.
        assertTrue(audio("m12").length() > 30000);
        assertFalse(download.isShowing());

        // The player's first child starts playback.
        player.getChildAt(0).performClick();
        SeekBar seekBar = (SeekBar) player.getChildAt(1);
        // Calls the listener directly as a user drag would, with fromUser true and 2500 ms as the
        // position.
        player.onProgressChanged(seekBar, 2500, true);
        // Advances the main looper 2 s so posted player work runs before the screen closes.
        idle();
        detail.onBackPressed();
        // Takes the screen all the way to destroy, so the saved position has to survive the
        // activity.
        controller.pause().stop().destroy();

        MorningPracticeDetailActivity again = Robolectric.buildActivity(MorningPracticeDetailActivity.class, intent).setup().get();
        AudioPlayerView restored = (AudioPlayerView) again.findViewById(R.id.audio_on);
        idle();
        assertEquals(View.VISIBLE, restored.getVisibility());
        // Reopening restores 2500 ms; 2500 ms shows as 00:02 and the 4000 ms length as 00:04.
        assertEquals(2500, restored.getCurrentPosition());
        assertEquals("00:02/00:04", ((TextView) restored.getChildAt(2)).getText().toString());

        // The exit button asks for confirmation, and confirming closes the screen.
        restored.findViewById(R.id.audio_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(again.isFinishing());
    }

    /**
     * A file that exists but will not play shows the wrong-audio message instead of playing.
     */
    @Test
    public void unplayableAudioShowsTheWrongAudioDialog() throws Exception {
        File file = audio("m10");
        // Creates the folder first, since FileOutputStream does not create missing parents.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes are enough for the file to exist, so the screen treats the audio as
            // downloaded.
            out.write(new byte[] {1, 2, 3});
        }
        // ShadowMediaPlayer throws this IOException when the file's path is set as the data
        // source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("not audio"));
        MorningPracticeActivity list = openList();
        // The test relies on row 2 being the practice whose audio is m10.
        row(list, 2).performClick();
        MorningPracticeDetailActivity detail = Robolectric.buildActivity(MorningPracticeDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        ((AudioPlayerView) detail.findViewById(R.id.audio_on)).getChildAt(0).performClick();

        assertEquals("音频错误,请尝试删除后重新下载.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Deleted here so the unplayable file stays out of later tests.
        file.delete();
    }

    /** Where the CET-4 audio of a practice goes. */
    private static File audio(String id) {
        // For example, id m12 gives Consts.CET4_FILE_PATH + "practice/m12.suf".
        return new File(Consts.CET4_FILE_PATH + "practice/" + id + ".suf");
    }

    /** The list, opened from the home header's shortcut, once its first page has been handled. */
    private static MorningPracticeActivity openList() throws Exception {
        // A new MainActivity each call, so the list is always opened the way a user opens it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home header load before its shortcut is clicked.
        idle();
        main.findViewById(R.id.item_morning_practice).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MorningPracticeActivity.class.getName(), intent.getComponent().getClassName());
        MorningPracticeActivity list = Robolectric.buildActivity(MorningPracticeActivity.class, intent).setup().get();
        awaitLoaded("the first page", list);
        return list;
    }

    /** Waits while the list's page request runs. */
    private static void awaitLoaded(String what, MorningPracticeActivity list) throws InterruptedException {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_layout_morning_practice);
        // The list shows the refresh indicator while a page request runs and hides it when the
        // request ends, whether it succeeds or fails.
        Await.until(what, () -> !refresh.isRefreshing());
    }

    private static int practices(MorningPracticeActivity list) {
        ListView view = (ListView) list.findViewById(R.id.lv_morning_practice);
        // Only practice rows are counted: for example 12 adapter entries with one header and one
        // footer give 10.
        return view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }

    private static View row(MorningPracticeActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.lv_morning_practice);
        // Shifts the position past the header views, so row 0 is the first practice; the view is
        // built fresh from the adapter, and clicks reach the listeners the adapter set on it.
        return view.getAdapter().getView(position + view.getHeaderViewsCount(), null, view);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Logs in with mail and password through YDLoginManager against the account stand-in. */
    private static void logIn(String name, String password) throws Exception {
        Login.as(name, password);
        // Checks the login took effect before the test depends on it.
        assertTrue(YDLoginManager.getInstance(RuntimeEnvironment.getApplication()).isLogin());
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 2 s of the shadow clock, which includes
        // posted delayed work that idle() alone would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
