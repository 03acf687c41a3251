/*
 * Runs the speaking screens under Robolectric against a stub server that is started once for the
 * class. The tests cover practice opened from the home header's speaking shortcut, the choice
 * screen's failure and topic paths, and the collection list with its paging, preview, scoring and
 * removal. Each screen is reached by clicking, then building the target activity from the intent
 * the previous screen started. Waits use Await.until or advance the main looper rather than
 * sleeping. Recording is faked by feeding a sine wave through ShadowAudioRecord, playback by
 * registering a two-second clip with ShadowMediaPlayer, and tearDown puts the failure switch, the
 * audio source and the shared player back after each test.
 */
package com.youdao.cet.activity.speaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.start;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.activity.WebviewActivity;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydvoicescore.databinding.ViewRecordBinding;
import com.youdao.ydvoicescore.utils.IJKAudioPlayer;
import com.youdao.ydvoicescore.view.RecordView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.SpeakingHandlers;
import stubs.server.StubServer;
import testsupport.Await;
import testsupport.Login;

/**
 * Speaking from the home header: practice a bundle of questions (audio, record and score, next,
 * collect), a failed bundle, the topic page; the collection from its own start (pages, audio,
 * score, remove).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // Robolectric's Conscrypt breaks the JDK TLS that the stub server uses
public class SpeakingTest {

    /**
     * Runs once before any test, so every test can assume the server is already answering.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        // Clears the failure mode that failedBundleSaysSoAndOpensNothing turns on, so later tests
        // get bundle data again.
        SpeakingHandlers.setDown(false);
        // Drops the fake microphone that recordAndScore installs.
        ShadowAudioRecord.clearSource();
        // The player is a singleton, so a clip still playing here would reach the next test's
        // isPlaying checks.
        IJKAudioPlayer.getInstance().quit();
    }

    @Test
    public void practiceGoesOnAfterLastQuestionScoresAndCollects() throws Exception {
        // With 105 stored as the last question, the bundle is expected to start at 106, which the
        // audio address below confirms.
        SpeakingPracticeActivity practice = practiceAfter(105);

        assertEquals("My favourite season is autumn because it is cool and clear", text(practice, R.id.tv_question_content));
        assertEquals("1/5", text(practice, R.id.tv_position));
        playsQuestionAudio(practice, "http://cet.example/speaking/audio/106.wav");
        recordAndScore(practice, practice.getWindow().getDecorView());

        // Moving on must clear the score, so a score carried over from the first question would
        // fail the empty-string check below.
        practice.findViewById(R.id.iv_next_question).performClick();
        idle();
        assertEquals("We should turn off the lights when we leave the room", text(practice, R.id.tv_question_content));
        assertEquals("2/5", text(practice, R.id.tv_position));
        assertEquals("", text(practice, R.id.tv_score));
        practice.findViewById(R.id.iv_collect).performClick();
        Await.until("the collect answer", () -> practice.getString(R.string.collect_succ).equals(ShadowToast.getTextOfLatestToast()));
        // The stored position moves forward with the shown question: it reads 107 after the move,
        // one past the 106 the bundle started at.
        assertEquals(107, PreferenceUtil.getLong("last_speaking_question", 0));
    }

    @Test
    public void failedBundleSaysSoAndOpensNothing() throws Exception {
        // Makes the server fail the bundle request, so the practice part has nothing to open.
        SpeakingHandlers.setDown(true);
        PractiveSplitActivity split = openSplit();
        part(split, 1).performClick();
        Await.until("the failure", () -> "题目数据载入失败".equals(ShadowToast.getTextOfLatestToast()));
        // Null means the choice screen started no activity after the failure.
        assertNull(shadowOf(split).getNextStartedActivity());
    }

    @Test
    public void topicTalkOpensTheTopicPage() throws Exception {
        PractiveSplitActivity split = openSplit();
        part(split, 2).performClick();
        // peekNextStartedActivity, unlike getNextStartedActivity, leaves the intent queued for
        // start to build the page from.
        Await.until("the topic", () -> shadowOf(split).peekNextStartedActivity() != null);
        WebviewActivity web = start(WebviewActivity.class, split);

        assertEquals("话题讨论", web.getSupportActionBar().getTitle());
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the prefix is fixed; the id that follows is not asserted.
        assertTrue(url, url.startsWith("http://cet.example/speaking/topic/page?id="));
    }

    @Test
    public void collectionPagesPlaysScoresAndRemoves() throws Exception {
        Login.as("reader@163.com", "listen4cet");
        // The collection is opened through its own static starter, not through the practice flow.
        SpeakingCollectionActivity collection = start(SpeakingCollectionActivity.class, openCollection());
        RecyclerView list = (RecyclerView) collection.findViewById(R.id.recycler_view);
        // The first page holds 10 items. Scrolling to index 9 loads the next page, and the total
        // then reaches 12.
        Await.until("the first page", () -> list.getAdapter().getItemCount() == 10);

        list.scrollToPosition(9);
        Await.until("the second page", () -> list.getAdapter().getItemCount() == 12);
        // Scrolls back to the top and idles so the holder for position 0 is laid out; card would
        // fail on a null holder otherwise.
        list.scrollToPosition(0);
        idle();

        card(list, 0).performClick();
        idle();
        View preview = collection.findViewById(R.id.preview_group);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // Before recording, the preview shows the card's earlier score. After recordAndScore, the
        // same field must read Excellent.
        assertEquals("Not bad", text(preview, R.id.tv_score));
        playsQuestionAudio(preview, "http://cet.example/speaking/audio/103.wav");
        recordAndScore(collection, preview);
        // The new score must also reach the card in the list, not only the preview.
        Await.until("the stored score", () -> "Excellent".equals(text(card(list, 0), R.id.tv_score)));

        // Back first closes the preview rather than the screen.
        collection.onBackPressed();
        assertEquals(View.GONE, preview.getVisibility());
        // Tapping collect on a listed card takes that question out, so the 12 items drop to 11.
        card(list, 0).findViewById(R.id.iv_collect).performClick();
        Await.until("the removal", () -> list.getAdapter().getItemCount() == 11);
        assertEquals("I usually get up at six and read English for half an hour", text(card(list, 1), R.id.tv_question_content));
    }

    @Test
    public void questionTakenOutInThePreviewAndCollectedAgainStaysCollected() throws Exception {
        SpeakingPracticeActivity practice = practiceAfter(107);
        for (int i = 0; i < 3; i++) {
            // Reset before each tap so a toast from the previous pass cannot satisfy the wait. Any
            // answer, success or not, ends the wait.
            ShadowToast.reset();
            practice.findViewById(R.id.iv_collect).performClick();
            Await.until("the collect answer", () -> ShadowToast.getTextOfLatestToast() != null);
            practice.findViewById(R.id.iv_next_question).performClick();
            idle();
        }

        Set<String> collected = collection();
        int count = collected.size();
        // At least three rather than exactly three, since the collection may already hold
        // questions from earlier tests.
        assertTrue(collected.toString(), count >= 3);
        SpeakingCollectionActivity collection = start(SpeakingCollectionActivity.class, openCollection());
        RecyclerView list = (RecyclerView) collection.findViewById(R.id.recycler_view);
        Await.until("the collection", () -> list.getAdapter().getItemCount() == count);
        // The preview's collect button is looked up once and reused for both positions.
        View collect = collection.findViewById(R.id.preview_group).findViewById(R.id.iv_collect);
        // For each of the last two positions: open its preview, take the question out so the count
        // drops by one, collect it again so the count returns, then close the preview.
        for (int position : new int[] {count - 2, count - 1}) {
            list.scrollToPosition(position);
            idle();
            card(list, position).performClick();
            idle();
            collect.performClick();
            Await.until("the removal", () -> list.getAdapter().getItemCount() == count - 1);
            collect.performClick();
            Await.until("the collect again", () -> list.getAdapter().getItemCount() == count);
            collection.onBackPressed();
        }
        // The set of question texts must match the one taken before; order is not compared.
        assertEquals(collected, collection());
    }

    @Test
    public void questionTakenOutBeforeTheNextPageLeavesNoneOfTheRestOut() throws Exception {
        Login.as("reader@163.com", "listen4cet");
        Set<String> all = collection();
        SpeakingCollectionActivity collection = start(SpeakingCollectionActivity.class, openCollection());
        RecyclerView list = (RecyclerView) collection.findViewById(R.id.recycler_view);
        Await.until("the first page", () -> list.getAdapter().getItemCount() == 10);
        card(list, 0).performClick();
        idle();
        View collect = collection.findViewById(R.id.preview_group).findViewById(R.id.iv_collect);
        // Taking out one of the first page's ten items happens before the next page is loaded.
        collect.performClick();
        Await.until("the removal", () -> list.getAdapter().getItemCount() == 9);
        list.scrollToPosition(8);
        // all.size() - 1 is every question except the one taken out. If the next page's offset
        // skipped an item, the count would stay short of it.
        Await.until("the rest", () -> list.getAdapter().getItemCount() == all.size() - 1);
        collect.performClick();
        Await.until("the collect again", () -> list.getAdapter().getItemCount() == all.size());
        // The question collected again must be back, and nothing else may be lost.
        assertEquals(all, collection());
    }

    /** The question's audio plays from the server's address; the play icon comes back at its end. */
    private static void playsQuestionAudio(Object screen, String audio) {
        // MediaInfo(2000, 0) gives a 2000 ms clip with no preparation delay. It is keyed by the
        // exact address the player is expected to open, so any other address has no clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(2000, 0));
        view(screen, R.id.iv_audio_play).performClick();
        // At 300 ms the clip is playing and the playing indicator shows.
        idle(Duration.ofMillis(300));
        assertTrue(IJKAudioPlayer.getInstance().isPlaying());
        assertEquals(View.VISIBLE, view(screen, R.id.gv_audio_play).getVisibility());
        // Another 2 s takes the clock past the 2000 ms end, so playback has stopped and the play
        // icon is back.
        idle(Duration.ofSeconds(2));
        assertFalse(IJKAudioPlayer.getInstance().isPlaying());
        assertEquals(View.VISIBLE, view(screen, R.id.iv_audio_play).getVisibility());
    }

    /** Reads into the record button for a while; the score shows on the card in cardRoot. */
    private static void recordAndScore(Activity screen, View cardRoot) throws InterruptedException {
        // A one-element array lets the anonymous source count its reads, since a captured local
        // must be effectively final.
        final int[] reads = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                try {
                    // Each read takes about 2 ms, so the 60 reads awaited below span at least
                    // about 120 ms of recording. An interrupt is passed on by restoring the flag.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) {
                    // Fills the requested range with a sine wave of amplitude 3000, a non-silent
                    // signal. For example, i = 5 gives 3000 × sin(1.5), about 2992.
                    data[offset + i] = (short) (3000 * Math.sin(i * 0.3));
                }
                reads[0]++;
                // Returning size reports every requested sample as delivered.
                return size;
            }
        });
        RecordView recordView = (RecordView) screen.findViewById(R.id.view_record);
        // The RecordView's first child is a data-bound layout, and its binding exposes the record
        // button.
        ViewRecordBinding record = DataBindingUtil.getBinding(recordView.getChildAt(0));
        // The first click starts recording and the second, after at least 60 reads, stops it.
        record.tvRecord.performClick();
        Await.until("the voice", () -> reads[0] >= 60);
        record.tvRecord.performClick();
        // cardRoot is the whole window for practice and the preview group for the collection, so
        // the score is read where that screen shows it.
        Await.until("the score", () -> "Excellent".equals(text(cardRoot, R.id.tv_score)));
    }

    /** Signs in and opens practice from the speaking choice, with the bundle after the given question. */
    private static SpeakingPracticeActivity practiceAfter(long lastQuestion) throws Exception {
        Login.as("writer@126.com", "essay6cet");
        // Seeds the preference that practiceGoesOnAfterLastQuestionScoresAndCollects later reads
        // back advanced.
        PreferenceUtil.putLong("last_speaking_question", lastQuestion);
        PractiveSplitActivity split = openSplit();
        part(split, 1).performClick();
        Await.until("the bundle", () -> shadowOf(split).peekNextStartedActivity() != null);
        return start(SpeakingPracticeActivity.class, split);
    }

    /** Opens the collection from its own start. */
    private static Activity openCollection() {
        // A plain host activity. Its started intent is what the callers hand to start to build the
        // collection screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SpeakingCollectionActivity.startPracticeCollectionActivity(from, 1);
        return from;
    }

    /** The questions the server's collection holds, as a newly opened collection lists them. */
    private static Set<String> collection() throws InterruptedException {
        // Opens a fresh collection each call, so the result reflects the server's current state.
        RecyclerView list = (RecyclerView) start(SpeakingCollectionActivity.class, openCollection()).findViewById(R.id.recycler_view);
        idle();
        Await.until("the collection", () -> list.getAdapter().getItemCount() > 0);
        Set<String> questions = new HashSet<>();
        // The item count is read again on every pass, so a page loaded by scrolling is included.
        // Each position is scrolled to and idled before its card is read, and duplicate texts
        // collapse in the set.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            questions.add(text(card(list, i), R.id.tv_question_content));
        }
        return questions;
    }

    /** The speaking choice, opened from the home header's shortcut. */
    private static PractiveSplitActivity openSplit() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.item_speaking).performClick();
        return start(PractiveSplitActivity.class, main);
    }

    /** The n-th child of the choice screen: 1 practice, 2 topic talk. */
    private static View part(Activity split, int n) {
        // Depends on the choice layout's child order: index 1 is practice and 2 is topic talk.
        ViewGroup content = (ViewGroup) split.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(n);
    }

    private static View card(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so callers
        // scroll and idle first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View view(Object screen, int id) {
        // Lets helpers take either an Activity or a View as the root to search.
        return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
    }

    private static String text(Object screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static void idle() {
        // Two seconds is long enough for the clicks and screen changes these tests wait on.
        idle(Duration.ofSeconds(2));
    }

    private static void idle(Duration duration) {
        // Runs the main-looper tasks due within the duration and advances the fake clock. Work on
        // other threads is not driven by this, which is why the tests also use Await.until.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
