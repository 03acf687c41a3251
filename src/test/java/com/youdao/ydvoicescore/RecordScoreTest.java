/*
 * Each test opens the practice screen through openQuestion and installs a Microphone as the
 * ShadowAudioRecord source. It starts and stops recording with two clicks on tvRecord, then polls
 * through Await until the score view has text. The microphone's peak decides the outcome: 3000
 * must score Excellent, while 20 must raise the volume toast and score Terrible. Playback of one's
 * own voice is checked against ShadowMediaPlayer, with a duration reckoned from the saved WAV
 * file's size.
 */
package com.youdao.ydvoicescore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.speaking.SpeakingPracticeActivity;
import com.youdao.cet.model.speaking.SpeakingQuestionFullModel;
import com.youdao.ydvoicescore.databinding.ViewRecordBinding;
import com.youdao.ydvoicescore.utils.WavAudioRecorder;
import com.youdao.ydvoicescore.view.RecordView;
import com.youdao.yjson.YJson;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StubServer;
import testsupport.Await;

/**
 * A sentence is read into RecordView and the scoring server's verdict shows on the question card;
 * a recording too quiet to hear is warned about and scored as such; one's own recording plays back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordScoreTest {
    /**
     * Six words long, which is why the quiet test expects six error spans; it is pasted into JSON
     * unescaped, so it must hold no quotes or backslashes.
     */
    private static final String SENTENCE = "I am very tired this week";

    /** Feeds the recorder a steady tone of the given peak; counts the reads. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final int peak;
        /**
         * Written by the thread that reads the recorder and polled from the test thread inside
         * Await, hence volatile; there is only that one writer.
         */
        volatile int reads = 0;

        Microphone(int peak) {
            this.peak = peak;
        }

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            try {
                // A short pause per read keeps the reading thread from spinning.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the reading loop can still see it was
                // interrupted.
                Thread.currentThread().interrupt();
            }
            // Fills the whole requested span with a sine of amplitude peak, stepping 0.3 rad per
            // sample (about 21 samples a period), so every sample lies within plus or minus peak.
            for (int i = 0; i < sizeInShorts; i++) {
                audioData[offsetInShorts + i] = (short) (peak * Math.sin(i * 0.3));
            }
            reads++;
            // Reports every requested sample as read, so the recorder never sees a short or failed
            // read.
            return sizeInShorts;
        }
    }

    @BeforeClass
    public static void startServer() {
        // The stub server runs once for the whole class, before any test builds the activity.
        StubServer.start();
    }

    @After
    public void clearMicrophone() {
        // Drops this test's microphone so a later test never reads a stale source.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void sentenceReadAloudIsScored() throws Exception {
        ViewRecordBinding record = openQuestion();
        Microphone microphone = new Microphone(3000);
        ShadowAudioRecord.setSource(microphone);

        record.tvRecord.performClick();
        // Recording stops only after the recorder has pulled at least 25 buffers.
        Await.until("two and a half seconds of voice", () -> microphone.reads >= 25);
        record.tvRecord.performClick();

        TextView score = scoreView(record);
        // The score view stays empty until the verdict is shown, so any text marks its arrival.
        Await.until("the score", () -> score.getText().length() > 0);
        assertEquals("Excellent", score.getText().toString());
    }

    @Test
    public void tooQuietRecordingIsWarnedAboutAndScoredLow() throws Exception {
        ViewRecordBinding record = openQuestion();
        // A peak of 20 keeps every sample within plus or minus 20, quiet enough that the warning
        // must appear.
        Microphone microphone = new Microphone(20);
        ShadowAudioRecord.setSource(microphone);

        record.tvRecord.performClick();
        // The toast must appear while still recording, before the second click stops it.
        Await.until("the warning", () -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.volume_too_small), ShadowToast.getTextOfLatestToast());
        record.tvRecord.performClick();

        TextView score = scoreView(record);
        Await.until("the score", () -> score.getText().length() > 0);
        assertEquals("Terrible", score.getText().toString());
        // Not one word was heard: each is marked as an error in the sentence.
        Spanned sentence = (Spanned) ((TextView) score.getRootView().findViewById(R.id.tv_question_content)).getText();
        // One ForegroundColorSpan per word of SENTENCE, six in all.
        assertEquals(6, sentence.getSpans(0, sentence.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void ownRecordingPlaysBack() throws Exception {
        ViewRecordBinding record = openQuestion();
        Microphone microphone = new Microphone(3000);
        ShadowAudioRecord.setSource(microphone);
        record.tvRecord.performClick();
        Await.until("some voice", () -> microphone.reads >= 10);
        record.tvRecord.performClick();
        TextView score = scoreView(record);
        Await.until("the score", () -> score.getText().length() > 0);

        File recording = new File(WavAudioRecorder.wavAudioName);
        // Strips the 44-byte WAV header and reckons 32 bytes per millisecond, as 16-bit mono at 16
        // kHz gives; for example 96044 bytes gives 3000 ms.
        int millis = (int) ((recording.length() - 44) / 32);
        // A zero preparation delay lets the player start without waiting on the clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer created from here on; the last one made is taken
        // as the playback player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        assertTrue(record.ivMyVoice.isEnabled());
        record.myVoiceGroup.performClick();

        ShadowMediaPlayer voice = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(recording.getAbsolutePath()), voice.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, voice.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // END rather than PLAYBACK_COMPLETED means the player was also released once playback
        // finished.
        assertEquals(ShadowMediaPlayer.State.END, voice.getState());
    }

    private ViewRecordBinding openQuestion() {
        ArrayList<SpeakingQuestionFullModel> questions = new ArrayList<>();
        // A single question with id 7 and its own audio URL, parsed from JSON into the model the
        // activity reads.
        questions.add(YJson.getObj("{\"questionInfo\":{\"id\":7,\"question\":\"" + SENTENCE
                + "\",\"audio\":\"http://voice.example/audio/7.mp3\"}}", SpeakingQuestionFullModel.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeakingPracticeActivity.class)
                .putExtra(SpeakingPracticeActivity.EXTRA_QUESTIONS, questions);
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out.
        SpeakingPracticeActivity activity = Robolectric.buildActivity(SpeakingPracticeActivity.class, intent).setup().get();
        RecordView recordView = (RecordView) activity.findViewById(R.id.view_record);
        // The binding belongs to RecordView's first child, the inflated record layout's root.
        return DataBindingUtil.getBinding(recordView.getChildAt(0));
    }

    private static TextView scoreView(ViewRecordBinding record) {
        // tv_score lies outside RecordView, so it is looked up from the window's root view.
        return (TextView) record.getRoot().getRootView().findViewById(R.id.tv_score);
    }
}
