/*
 * Robolectric tests that drive the listening screens through their own views, with Robolectric's
 * MediaPlayer shadow in place of real audio. setUp removes the audio file of CET-4 paper 1 and
 * registers a clip for its path. Each test then either downloads the paper or creates an empty
 * file where the training screen looks for it. Helpers open the list the way the app does and
 * render list rows through the adapter. They also gather the visible views with a given id across
 * a window. idle lets two seconds of fake main-looper time pass.
 */
package com.youdao.cet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.youdao.cet.R;
import com.youdao.cet.common.constant.Consts;
import com.youdao.cet.common.util.AudioPlayer;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.common.util.Utils;
import com.youdao.cet.model.task.NewTaskInfo;
import com.youdao.cet.utils.task.TaskManager;
import com.youdao.tools.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ListeningHandlers;
import stubs.server.StubServer;
import testsupport.Await;

/**
 * Listening papers: the list reached from the home header, downloading a paper's audio (and its
 * failure and cancel), doing the paper, the guide of a finished paper and the analysis.
 */
@RunWith(RobolectricTestRunner.class)
public class ListeningTest {
    /** What TrainActivity keeps for CET-4 paper 1 answered in full, question 1 wrong (right: D). */
    private static final String ANSWERS = "1&A-2&B-3&C-4&B-5&A-6&B-7&C-";

    @Before
    public void setUp() {
        // StubServer is started before every test. The paper file is deleted so each test begins
        // with the paper not downloaded.
        StubServer.start();
        paper().delete();
        // Registers the paper's path with the MediaPlayer shadow as a 30000 ms clip that prepares
        // with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paper().getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void tearDown() {
        // Undoes what single tests switch on, so a failing download or a running AudioPlayer does
        // not carry into the next test.
        ListeningHandlers.setFailing(false);
        AudioPlayer.getInstance().quit();
    }

    @Test
    public void homeShortcutListsPapersAndDownloadsOneIntoTraining() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home screen's delayed work run before the header item is clicked.
        idle();
        main.findViewById(R.id.item_listen).performClick();
        ListenSubjectActivity list = start(ListenSubjectActivity.class, main);

        View row = row(list, 0);
        assertEquals("CET-4 听力练习一", text(row, R.id.tv_title));
        assertEquals("0/17", text(row, R.id.tv_progress));
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("音频大小：0.24M", text(dialog.findViewById(R.id.dialog_view), R.id.tv_download_size));
        dialog.findViewById(R.id.btn_download).performClick();

        // The download completes asynchronously, so the test waits until the list has started its
        // next activity.
        Await.until("the download", () -> shadowOf(list).peekNextStartedActivity() != null);
        // A loose lower bound on the size of the downloaded file, under the 0.24M the dialog
        // showed.
        assertTrue(paper().length() > 200000);
        assertFalse(dialog.isShowing());
        assertEquals(TrainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadRefusedLeavesPaperUndownloadedAndSaysSo() throws Exception {
        // Switched on only for this test; tearDown turns it off again.
        ListeningHandlers.setFailing(true);
        ListenSubjectActivity list = openList();
        row(list, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_download).performClick();

        View content = dialog.findViewById(R.id.dialog_view);
        // The download button showing again is the sign that the failure has been handled.
        Await.until("the failure", () -> content.findViewById(R.id.btn_download).getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.download_fail), text(content, R.id.tv_download_tip));
        assertFalse(paper().exists());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void cancelledDownloadKeepsNothing() {
        // A paused executor holds the AsyncTask work. The cancel click therefore lands before any
        // download step runs, and runAll lets the held work run only afterwards.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        try {
            ListenSubjectActivity list = openList();
            row(list, 0).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.btn_download).performClick();
            dialog.findViewById(R.id.btn_cancel).performClick();
            executor.runAll();
            idle();

            assertFalse(dialog.isShowing());
            assertFalse(paper().exists());
            // Neither the paper nor a .tmp file beside it may remain after the cancel.
            assertFalse(new File(paper().getPath() + ".tmp").exists());
            assertNull(shadowOf(list).getNextStartedActivity());
        } finally {
            // Restores the default executor even when an assertion fails, so later tests run their
            // AsyncTasks normally.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void trainingPlaysClipsKeepsAnswersAndSubmits() throws Exception {
        // An empty file where the paper belongs makes the row open training directly, without the
        // download dialog.
        paper().getParentFile().mkdirs();
        paper().createNewFile();
        // Today's one-minute listening task, as the home screen leaves it in the task manager.
        NewTaskInfo task = new Gson().fromJson("{\"type\":\"TIME\",\"name\":\"听力\",\"num\":1}", NewTaskInfo.class);
        // Adds the task to the shared daily list so training shows task progress. It is taken out
        // again at the end of the test.
        List<NewTaskInfo> tasks = TaskManager.getInstance(RuntimeEnvironment.getApplication()).getDailyTasks();
        tasks.add(task);
        ListenSubjectActivity list = openList();
        row(list, 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<TrainActivity> controller = Robolectric.buildActivity(TrainActivity.class, intent).setup();
        TrainActivity train = controller.get();
        TextView time = (TextView) train.findViewById(R.id.tv_answer_time);
        ProgressBar taskProgress = (ProgressBar) train.findViewById(R.id.progress_bar);
        assertEquals("今日真题听力任务进行中", text(train.findViewById(R.id.layout_task_progress), R.id.tv_notice));
        Await.until("the first clip", () -> AudioPlayer.getInstance().isPlaying());
        // Two seconds on the answer timer, together with some task progress, show that both timers
        // are running.
        Await.until("the timers", () -> "用时 00:00:02".equals(time.getText().toString()) && taskProgress.getProgress() > 0);
        // Time spent away from the paper is not counted.
        controller.pause();
        idle();
        String paused = time.getText().toString();
        // Real time passes while the activity is paused, and the shown time must not change across
        // it.
        Thread.sleep(1500);
        idle();
        assertEquals(paused, time.getText().toString());
        controller.resume();
        Await.until("the time counted again", () -> !paused.equals(time.getText().toString()));

        // Chooses the first visible option of question 1, which is stored as B below.
        visible(train, R.id.lv_answer_b).get(0).performClick();
        // Pages forward four times and fills the blank on page 3. After the last page the next
        // button is gone and the audio has stopped.
        for (int page = 1; page < 5; page++) {
            train.findViewById(R.id.tv_next).performClick();
            if (page == 3) {
                ((EditText) train.findViewById(R.id.edit_blank)).setText("volunteers elderly letters chat patience");
            }
        }
        assertEquals(View.GONE, train.findViewById(R.id.tv_next).getVisibility());
        assertFalse(AudioPlayer.getInstance().isPlaying());
        visible(train, R.id.btn_submit).get(0).performClick();
        controller.pause().stop();

        assertTrue(train.isFinishing());
        assertEquals(11, Utils.getTrainProgress(0, "1"));
        // Only question 1 had an option clicked, so the stored answers hold its choice alone.
        assertEquals("1&B-", PreferenceUtil.getString("pref_cet4_answer_1", null));
        assertEquals(AnalysisActivity.class.getName(), shadowOf(train).getNextStartedActivity().getComponent().getClassName());
        tasks.remove(task);
    }

    @Test
    public void aTurnedPhoneShowsThePaperAgain() throws Exception {
        paper().getParentFile().mkdirs();
        paper().createNewFile();
        ListenSubjectActivity list = openList();
        row(list, 0).performClick();
        ActivityController<TrainActivity> controller =
                Robolectric.buildActivity(TrainActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        int questions = visible(controller.get(), R.id.lv_answer_b).size();
        assertTrue(questions > 0);

        // Recreating the activity, as a rotation does, must show the same number of visible
        // questions.
        controller.recreate();
        assertEquals(questions, visible(controller.get(), R.id.lv_answer_b).size());
    }

    @Test
    public void finishedPaperOpensGuideWhoseRetryClearsAnswers() throws Exception {
        finishPaper();
        ListenSubjectActivity list = openList();
        View row = row(list, 0);
        assertEquals("17/17", text(row, R.id.tv_progress));
        row.performClick();
        TrainGuideActivity guide = start(TrainGuideActivity.class, list);

        guide.findViewById(R.id.btn_retry).performClick();
        // Retry clears the stored progress and the _tp entry, then starts training again.
        assertEquals(0, Utils.getTrainProgress(0, "1"));
        assertNull(PreferenceUtil.getString("pref_cet4_answer_1_tp", null));
        assertEquals(TrainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void analysisShowsWrongChoiceBesideRightAnswerAndPlaysAudio() throws Exception {
        finishPaper();
        ListenSubjectActivity list = openList();
        row(list, 0).performClick();
        TrainGuideActivity guide = start(TrainGuideActivity.class, list);
        guide.findViewById(R.id.btn_analysis).performClick();
        AnalysisActivity analysis = start(AnalysisActivity.class, guide);
        // The analysis fills in after the screen starts, so the test waits for the first visible
        // chosen answer.
        Await.until("the analysis", () -> !visible(analysis, R.id.tv_user_answer).isEmpty());

        List<View> chosen = visible(analysis, R.id.tv_user_answer);
        List<View> right = visible(analysis, R.id.tv_right_answer);
        assertEquals(8, chosen.size());
        // Taken from ANSWERS: question 1 was answered A against the right D, and question 2's B
        // matches its answer.
        assertEquals("您的选择：A", ((TextView) chosen.get(0)).getText().toString());
        assertEquals("正确答案：D", ((TextView) right.get(0)).getText().toString());
        assertEquals("您的选择：B", ((TextView) chosen.get(1)).getText().toString());
        assertEquals("正确答案：B", ((TextView) right.get(1)).getText().toString());
        // The 125 s stored by finishPaper shows as 2 min 5 s.
        assertEquals("用时 00:02:05", ((TextView) analysis.findViewById(R.id.tv_answer_time)).getText().toString());

        analysis.findViewById(R.id.im_voice).performClick();
        assertTrue(AudioPlayer.getInstance().isPlaying());
    }

    /** Where the audio of CET-4 paper 1 goes. */
    private static File paper() {
        return new File(Consts.CET4_FILE_PATH + "1.suf");
    }

    /** The state TrainActivity leaves for a paper done to its end in 125 s. */
    private static void finishPaper() throws Exception {
        // Writes the same keys that TrainActivity writes: the answers, the blank's text, and 125_4
        // under _tp. The guide and analysis screens read these.
        paper().getParentFile().mkdirs();
        paper().createNewFile();
        PreferenceUtil.putString("pref_cet4_answer_1", ANSWERS);
        PreferenceUtil.putString("pref_cet4_answer_1_c", "volunteers elderly letters chat patience");
        PreferenceUtil.putString("pref_cet4_answer_1_tp", "125_4");
    }

    /** The CET-4 list, opened the way the home header opens it. */
    private static ListenSubjectActivity openList() {
        // Reads back the intent that IntentManager started, so the list gets exactly the extras
        // the app builds.
        IntentManager.startListenSubjectActivity(RuntimeEnvironment.getApplication(), 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ListenSubjectActivity.class, intent).setup().get();
    }

    private static View row(ListenSubjectActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.list_listens);
        // Asks the adapter for a new row view, so the row exists whether or not the ListView has
        // laid out its children.
        return view.getAdapter().getView(position, null, view);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<View> visible(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    /**
     * Depth-first walk that drops any view that is not VISIBLE together with its whole subtree, so
     * matches inside hidden or gone containers are not counted.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next two seconds of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
