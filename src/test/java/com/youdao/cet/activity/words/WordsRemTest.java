/*
 * Drives the word-memorising screens under Robolectric against a stub server. Each screen is
 * reached by clicking and then building the activity from the intent the previous screen queued,
 * which next() takes. Setup opens MainActivity, waits for its header, clicks the words shortcut
 * and keeps the WordsRemActivity controller in home, so tests can pause and resume it to make it
 * show fresh counts. The round test reads learn counts from the intent that starts the test screen
 * and, after ten remembered words, compares them with the database. The list test gives the media
 * player shadow a duration read from the WAV the server returns.
 */
package com.youdao.cet.activity.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.constant.IntentConsts;
import com.youdao.cet.common.util.AudioPlayer;
import com.youdao.cet.db.DatabaseHelper;
import com.youdao.cet.env.Env;
import com.youdao.cet.model.CetFourWord;
import com.youdao.cet.model.words.WordItem;
import com.youdao.tools.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StubServer;
import testsupport.Await;

/**
 * Word memorising reached from the home header's words shortcut: the ten-word round, its test
 * with remember and the card animations, the counts written back and shown; the A-Z list, one
 * word's card and its pronunciation from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class WordsRemTest {

    /**
     * A controller rather than the activity, so tests can pause and resume the screen and check
     * the counts it shows again afterwards.
     */
    private ActivityController<WordsRemActivity> home;

    @Before
    public void openWordsFromHome() throws Exception {
        // Started before any screen is built, because MainActivity's header comes from the server.
        StubServer.start();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The header arrives asynchronously; clicking before the view exists would hit a null
        // view.
        Await.until("the home header", () -> main.findViewById(R.id.item_words) != null);
        main.findViewById(R.id.item_words).performClick();
        // Robolectric records a started activity instead of launching it, so the screen is built
        // here from the intent the click queued.
        home = Robolectric.buildActivity(WordsRemActivity.class, next(main)).setup();
        // The total of 30 matches the 30 rows the A-Z list loads in the last test.
        assertEquals("/30", text(home.get(), R.id.tv_word_total));
    }

    @Test
    public void rememberedRoundIsSavedAndCounted() throws Exception {
        // The word tables live as long as the test run: count on from what they hold.
        int learned = Integer.parseInt(text(home.get(), R.id.tv_word_rem));
        home.get().findViewById(R.id.tv_rem_words).performClick();
        WordsRemListActivity list = Robolectric.buildActivity(WordsRemListActivity.class, next(home.get())).setup().get();
        // The list fills asynchronously; ten is the size of one round.
        Await.until("the ten words", () -> listView(list).getCount() == 10);

        list.findViewById(R.id.btn_go_rem).performClick();
        Intent testIntent = next(list);
        // The round's learn counts are taken before the test, keyed by word, so each word's stored
        // count can be checked for exactly one more afterwards.
        List<WordItem> round = (List<WordItem>) testIntent.getSerializableExtra(IntentConsts.REM_WORDS_LIST);
        Map<String, Integer> counts = new HashMap<>();
        for (WordItem word : round) {
            counts.put(word.getWord(), word.getLearn_count());
        }
        // The -1 default makes a missing type extra fail instead of passing by chance.
        assertEquals(IntentConsts.REM_WORDS_LIST_TYPE_LIST, testIntent.getIntExtra(IntentConsts.REM_WORDS_LIST_TYPE_INT, -1));
        WordsRemTestActivity test = Robolectric.buildActivity(WordsRemTestActivity.class, testIntent).setup().get();
        for (int i = 0; i < 10; i++) {
            // One "remember" tap per word of the ten; each tap must show the translation panel
            // before the card moves on.
            test.findViewById(R.id.tv_words_test_remember_tab).performClick();
            assertEquals(View.VISIBLE, test.findViewById(R.id.layout_words_translation_remembers).getVisibility());
            // the card rolls out and the next rolls in by itself after "remember"
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // After ten taps the last word of the round, round.get(9), stays on screen and the next
        // button shows the close label.
        assertEquals(round.get(9).getWord(), text(test, R.id.tv_words_test_word));
        assertEquals(test.getString(R.string.words_close), text(test, R.id.tv_words_test_next));
        test.findViewById(R.id.tv_words_test_next).performClick();
        // Closing finishes the test screen and starts the word list again.
        assertTrue(test.isFinishing());
        Intent again = next(test);
        assertEquals(WordsRemListActivity.class.getName(), again.getComponent().getClassName());

        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            // Looks up each word's row by its word column and checks the first match.
            CetFourWord word = DatabaseHelper.getHelper(test).getSimpleDataDaoCet4().queryForEq("word", count.getKey()).get(0);
            assertEquals(count.getValue() + 1, word.getLearn_count());
        }
        // Pausing and resuming makes the screen show the learned count again, which must have
        // grown by the ten words of the round.
        home.pause().resume();
        assertEquals(String.valueOf(learned + 10), text(home.get(), R.id.tv_word_rem));
    }

    @Test
    public void streakCountsCalendarDays() {
        // Five days in a row up to the day before yesterday, late in the evening: a day was missed.
        PreferenceUtil.putInt("last_learned_continue_days", 5);
        // The stamp is 23:59:59 two days back, so yesterday has no learning at all. A check by
        // elapsed time could still see under 48 hours: at 00:00:01 today that is just over 24
        // hours. Counting by calendar days finds a missed day, and the streak shown drops from 5
        // to 0.
        PreferenceUtil.putLong("last_learned_stamp", new DateTime().minusDays(2).withTime(23, 59, 59, 0).getMillis());
        home.pause().resume();
        assertEquals("0", text(home.get(), R.id.tv_days_count));
    }

    @Test
    public void wordListOpensWordAndPlaysItsSound() throws Exception {
        // The player gets the sound the server answers at the word's pronunciation URL.
        String sound = HttpConsts.SOUND_US_A + "abandon" + Env.agent().getCommonInfo();
        // Only the exact pronunciation URL gets media info, with the length the server's WAV
        // gives; any other source gets null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(sound))
                ? new ShadowMediaPlayer.MediaInfo(servedMillis(sound), 0) : null);
        home.get().findViewById(R.id.tv_list_words).performClick();
        WordsRemListActivity list = Robolectric.buildActivity(WordsRemListActivity.class, next(home.get())).setup().get();
        // All 30 words, not a round of ten.
        Await.until("all the words", () -> listView(list).getCount() == 30);
        ListView words = listView(list);
        // The sticky header shows the initial of the first row.
        assertEquals("A", text(list, R.id.tv_header_index));

        // Position 0 is "abandon"; the item click listener starts its card on the test screen.
        words.performItemClick(null, 0, 0);
        Intent wordIntent = next(list);
        WordsRemTestActivity test = Robolectric.buildActivity(WordsRemTestActivity.class, wordIntent).setup().get();
        assertEquals("abandon", text(test, R.id.tv_words_test_word));
        assertEquals("[əˈbændən]", text(test, R.id.tv_words_phonetic));
        assertEquals("v. 放弃；抛弃", text(test, R.id.tv_words_translation));

        test.findViewById(R.id.iv_words_phonetic).performClick();
        // Playback starts only once the sound is prepared, so the test polls the player singleton.
        Await.until("the word's sound", () -> AudioPlayer.getInstance().isPlaying());
    }

    /** The length of the WAV the server answers for the URL. */
    private static int servedMillis(String url) {
        // The whole response is read into memory before the header is parsed.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            ByteBuffer wav = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            // In a standard 44-byte WAV header, offset 28 holds the byte rate and offset 40 the
            // data size, both little-endian. Bytes divided by bytes per second gives the length.
            // The long multiply avoids int overflow: 88200 bytes at 44100 bytes/s gives 88200000 /
            // 44100 = 2000 ms.
            return (int) (wav.getInt(40) * 1000L / wav.getInt(28));
        } catch (Exception e) {
            // A missing server or a body shorter than the header ends here with the URL named, so
            // the media provider fails visibly.
            throw new IllegalArgumentException("no sound at " + url, e);
        }
    }

    private static ListView listView(Activity activity) {
        // android.R.id.list is the platform id the word list's ListView uses.
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity activity) {
        // Each call takes the next queued intent off the shadow's queue, so every started screen
        // is read once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A click that started nothing fails here, naming the activity, instead of with a
        // NullPointerException later.
        assertNotNull("no screen started by " + activity, intent);
        return intent;
    }
}
