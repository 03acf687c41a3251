/*
 * Runs the daily-task screens under Robolectric against the stub server. Each test signs in
 * through homeAs, which logs out the previous user, releases the shared TaskManager and waits for
 * home to load four tasks. openDailyTasks then opens the task screen and waits for its four rows
 * and seven badges. Screens are chained by taking each started intent with next and building the
 * target from it. What the server stored is read back through TaskHandlers.day, whose index 0 the
 * tests compare with word counts and whose index 4 reaches 1 once the badge is taken. Share
 * requests are read back through TaskHandlers.shares.
 */
package com.youdao.cet.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.activity.words.WordsRemActivity;
import com.youdao.cet.activity.words.WordsRemListActivity;
import com.youdao.cet.activity.words.WordsRemTestActivity;
import com.youdao.cet.common.constant.TaskConsts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.db.DBTaskBadgeUtils;
import com.youdao.cet.db.DBTaskUtils;
import com.youdao.cet.fragment.TaskSuccessFragment;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.cet.wxapi.WXEntryActivity;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDLoginManager;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import stubs.server.TaskHandlers;
import testsupport.Apps;
import testsupport.Await;
import testsupport.Login;

/**
 * The daily tasks reached from the home header's plan shortcut: a task done in its own screen
 * is uploaded and shows as finished; the day's badge, shared from its success dialog; a badge
 * whose upload failed is kept and sent again when the home screen next starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskTest {

    @Test
    public void wordsDoneInTheirScreenShowFinishedAfterTheUpload() throws Exception {
        MainActivity main = homeAs("reader@163.com", "listen4cet");
        ActivityController<DailyTaskActivity> daily = openDailyTasks(main);
        // The first NUM-type task is the word-count task that the words screens advance.
        NewTaskInfo words = TaskManager.getInstance(main).getTask(TaskConsts.TaskType.NUM).get(0);
        View wordsRow = taskRow(daily.get(), words);

        wordsRow.performClick();
        // The row click started the words home screen; next takes its intent.
        WordsRemActivity wordsHome = Robolectric.buildActivity(WordsRemActivity.class, next(daily.get())).setup().get();
        // Up to three rounds of ten words each. Both loops stop as soon as the task reports
        // finished, so the test does not depend on exactly how many words the goal needs.
        for (int round = 0; round < 3 && !words.isFinished(); round++) {
            wordsHome.findViewById(R.id.tv_rem_words).performClick();
            WordsRemListActivity list = Robolectric.buildActivity(WordsRemListActivity.class, next(wordsHome)).setup().get();
            Await.until("the ten words", () -> ((android.widget.ListView) list.findViewById(android.R.id.list)).getCount() == 10);
            list.findViewById(R.id.btn_go_rem).performClick();
            ActivityController<WordsRemTestActivity> test = Robolectric.buildActivity(WordsRemTestActivity.class, next(list)).setup();
            for (int i = 0; i < 10 && !words.isFinished(); i++) {
                // Each tap answers one word as remembered, and two seconds of looper time lets the
                // screen move to the next word.
                test.get().findViewById(R.id.tv_words_test_remember_tab).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
            // Takes the test screen through its full lifecycle before the next round builds a new
            // one.
            test.pause().stop().destroy();
        }
        assertTrue(words.isFinished());
        // Waits until the server's day holds at least the goal's word count and the local task is
        // marked synced.
        Await.until("the words uploaded", () -> {
            int[] day = TaskHandlers.day("reader@163.com", LocalDate.now());
            return day != null && day[0] >= words.getNum() && words.isSyncSuccess();
        });

        // The row is looked up again after pause and resume, since the earlier View may no longer
        // be the one shown.
        daily.pause().resume();
        wordsRow = taskRow(daily.get(), words);
        // A finished task shows full progress and a disabled task button.
        assertEquals(100, ((android.widget.ProgressBar) wordsRow.findViewById(R.id.progress_bar)).getProgress());
        assertFalse(wordsRow.findViewById(R.id.btn_task).isEnabled());
    }

    @Test
    public void failedBadgeUploadIsKeptAndSentAgain() throws Exception {
        MainActivity main = homeAs("writer@126.com", "essay6cet");
        TaskManager tasks = TaskManager.getInstance(main);
        // The day key used by the database lookups below.
        String today = tasks.getTaskDate();
        ActivityController<DailyTaskActivity> daily = openDailyTasks(main);
        // Failing is turned off in finally, so a failed assertion cannot leave later tests with a
        // failing server.
        TaskHandlers.setFailing(true);
        try {
            Button getBadge = finishAllTasks(tasks, daily);
            assertTrue(getBadge.isEnabled());
            getBadge.performClick();
            Await.until("the failed upload", () -> daily.get().getString(R.string.task_load_error).equals(ShadowToast.getTextOfLatestToast()));
            // The badge is kept locally as not successful, and all of the day's tasks are in the
            // sync-failed list: its size equals getTaskSize.
            assertFalse(DBTaskBadgeUtils.getBadgeByDate(main, today).isSuccess());
            assertEquals(tasks.getTaskSize(), DBTaskUtils.getSyncFailedTaskByDate(main, today).size());
        } finally {
            TaskHandlers.setFailing(false);
        }

        // The home screen sends the kept day again when it starts.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All three must hold at once: the server's badge flag is 1, the local badge is now
        // successful, and the failed list is empty.
        Await.until("the day sent again", () -> {
            int[] day = TaskHandlers.day("writer@126.com", LocalDate.now());
            return day != null && day[4] == 1 && DBTaskBadgeUtils.getBadgeByDate(again, today).isSuccess()
                    && DBTaskUtils.getSyncFailedTaskByDate(again, today).isEmpty();
        });
        // The resent day carries the word count of 20.
        assertEquals(20, TaskHandlers.day("writer@126.com", LocalDate.now())[0]);

        // Home, opened next, reads the day's badge as got.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second home start must read the day's badge back as got, with four tasks set up
        // again.
        Await.until("the badge read as got", () -> tasks.isDailyTaskSuccess() && tasks.getTaskSize() == 4);
        ActivityController<DailyTaskActivity> reopened = openDailyTasks(next);
        Button getBadge = (Button) reopened.get().findViewById(R.id.btn_get_badge);
        assertEquals(reopened.get().getString(R.string.task_badge_got), getBadge.getText().toString());
        assertFalse(getBadge.isEnabled());
        // The first streak cell shows 1, a one-day run, and the share below must send the same
        // value.
        assertEquals("1", ((TextView) ((ViewGroup) reopened.get().findViewById(R.id.ll_days)).getChildAt(0)).getText().toString());

        // The count before tapping, so the new request sits at index shares in the list.
        int shares = TaskHandlers.shares().size();
        reopened.get().findViewById(R.id.btn_task_share).performClick();
        Await.until("the share sheet", () -> TaskHandlers.shares().size() == shares + 1 && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.grid_content) != null);
        // The share request sends the same one-day streak that the first streak cell shows.
        assertEquals("1", TaskHandlers.shares().get(shares).get("consecutiveDays"));
    }

    @Test
    public void allTasksDoneGetBadgeShowsSuccessAndDayIsDone() throws Exception {
        MainActivity main = homeAs("reader@163.com", "listen4cet");
        TaskManager tasks = TaskManager.getInstance(main);
        ActivityController<DailyTaskActivity> daily = openDailyTasks(main);
        finishAllTasks(tasks, daily).performClick();
        Await.until("the success dialog", () -> {
            TaskSuccessFragment success = (TaskSuccessFragment) daily.get().getSupportFragmentManager()
                    .findFragmentByTag(TaskSuccessFragment.TAG);
            return success != null && success.getDialog() != null && success.getDialog().isShowing();
        });
        // Index 4 of the server's day is 1 once the badge is taken.
        int[] day = TaskHandlers.day("reader@163.com", LocalDate.now());
        assertEquals(1, day[4]);
        assertFalse(daily.get().findViewById(R.id.btn_get_badge).isEnabled());

        // With QQ and WeChat on the phone, the dialog's share reaches each one's success path.
        Apps.install("com.tencent.mobileqq", "8.9.0");
        Apps.install("com.tencent.mm", "6.5.8");
        String shared = daily.get().getString(com.youdao.ydaccountshare.R.string.share_success);
        // Platform 5 reports success through a toast.
        shareFromTheSuccessDialog(daily.get(), 5);
        Await.until("QQ's answer", () -> shared.equals(ShadowToast.getTextOfLatestToast()));
        // Clears the queue so the next started activity can only be the reply from platform 2's
        // share.
        shadowOf(daily.get().getApplication()).clearNextStartedActivities();
        shareFromTheSuccessDialog(daily.get(), 2);
        Await.until("WeChat's reply", () -> shadowOf(daily.get().getApplication()).peekNextStartedActivity() != null);
        Intent reply = shadowOf(daily.get().getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        // Building the reply activity from that intent must show the share library's success
        // toast.
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
        assertEquals(daily.get().getString(com.youdao.ydaccountshare.R.string.errcode_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getBadgeBeforeTheWeekLoadedSaysSo() throws Exception {
        StubServer.start();
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        YDLoginManager.getInstance(any).logout();
        // Logged out and with the cached week removed, the screen has nothing to show and its load
        // fails.
        PreferenceUtil.remove("task_cache");
        ActivityController<DailyTaskActivity> daily = Robolectric.buildActivity(DailyTaskActivity.class).setup();
        String loadError = daily.get().getString(R.string.task_load_error);
        Await.until("the refused week", () -> loadError.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // Tapping get badge with no week loaded toasts the same error instead of doing anything
        // else.
        daily.get().findViewById(R.id.btn_get_badge).performClick();
        assertEquals(loadError, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Finishes the day's tasks and returns the get-badge button: the timed tasks are counted by their
     * screens (see the first test), so here they are marked done; the others are done from their rows.
     */
    private static Button finishAllTasks(TaskManager tasks, ActivityController<DailyTaskActivity> daily) {
        for (NewTaskInfo task : tasks.getDailyTasks()) {
            // NUM tasks get their read words set to the goal and TIME tasks their listening
            // seconds set to goal minutes × 60, so a 10-minute goal becomes 600. The other field
            // is set to 0 and the task is stored through updateTask.
            if (task.getType() == TaskConsts.TaskType.NUM || task.getType() == TaskConsts.TaskType.TIME) {
                task.setReadWordNum(task.getType() == TaskConsts.TaskType.NUM ? task.getNum() : 0);
                task.setAuditionTime(task.getType() == TaskConsts.TaskType.TIME ? task.getNum() * 60 : 0);
                task.setFinished(true);
                tasks.updateTask(task);
            }
        }
        // Pause and resume let the rows reflect the tasks marked above before the remaining ones
        // are tapped.
        daily.pause().resume();
        for (NewTaskInfo task : tasks.getDailyTasks()) {
            // Tasks still unfinished are completed by tapping their rows.
            if (!task.isFinished()) {
                taskRow(daily.get(), task).performClick();
            }
        }
        return (Button) daily.get().findViewById(R.id.btn_get_badge);
    }

    /** Taps share in the success dialog and the given platform of the share sheet: 5 QQ, 2 a WeChat chat. */
    private static void shareFromTheSuccessDialog(DailyTaskActivity daily, int platform) throws Exception {
        // Reset so that only this share's toast can end the caller's wait.
        ShadowToast.reset();
        TaskSuccessFragment success = (TaskSuccessFragment) daily.getSupportFragmentManager().findFragmentByTag(TaskSuccessFragment.TAG);
        success.getDialog().findViewById(R.id.btn_share).performClick();
        Await.until("the share sheet", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.grid_content) != null);
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_content);
        // Simulates a tap on the given position, passing the position as the item id as well.
        platforms.performItemClick(null, platform, platform);
    }

    /** Logs the user in (after the last one logged out) and opens home, which sets up the day's tasks. */
    static MainActivity homeAs(String name, String password) throws Exception {
        // Called on every sign-in, because this class has no BeforeClass hook.
        StubServer.start();
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        // Logout and release clear the previous user's session and the shared TaskManager
        // singleton, so the day's tasks are set up anew for this user.
        YDLoginManager.getInstance(any).logout();
        TaskManager.getInstance(any).release();
        // The login helper's result must be a String for the sign-in to count as done.
        assertTrue(Login.as(name, password) instanceof String);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four tasks and an enabled plan button mean home has finished loading the day.
        Await.until("the day's tasks", () -> TaskManager.getInstance(main).getTaskSize() == 4
                && main.findViewById(R.id.tv_plan).isEnabled());
        return main;
    }

    static ActivityController<DailyTaskActivity> openDailyTasks(Activity main) throws Exception {
        // What the header's plan shortcut calls for a logged-in user (daily-task version "2").
        IntentManager.startDailyTaskActivity(main);
        ActivityController<DailyTaskActivity> daily = Robolectric.buildActivity(DailyTaskActivity.class, next(main)).setup();
        // Four task rows and seven badges, one for each day of the week, mean the week has loaded.
        Await.until("the week's badges", () -> ((ViewGroup) daily.get().findViewById(R.id.ll_daily_tasks)).getChildCount() == 4
                && ((ViewGroup) daily.get().findViewById(R.id.ll_badges)).getChildCount() == 7);
        return daily;
    }

    private static View taskRow(DailyTaskActivity daily, NewTaskInfo task) {
        ViewGroup rows = (ViewGroup) daily.findViewById(R.id.ll_daily_tasks);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows are matched by the task's name text. An AssertionError follows when no row
            // matches.
            if (task.getName().equals(((TextView) row.findViewById(R.id.tv_task_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + task.getName());
    }

    static Intent next(Activity activity) {
        // Takes the intent off the queue, so a second call returns the next one. The failure
        // message carries the latest toast to show why no screen opened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started by " + activity + " toast " + ShadowToast.getTextOfLatestToast(), intent);
        return intent;
    }
}
