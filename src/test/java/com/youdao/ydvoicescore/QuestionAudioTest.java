/*
 * Plays a question's audio URL through the IJKAudioPlayer singleton and advances the main looper's
 * clock by hand. It checks that the audio is playing once prepared, and that after the media's
 * length the completion listener has run and playback has stopped.
 */
package com.youdao.ydvoicescore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.youdao.ydvoicescore.utils.IJKAudioPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** A question's audio plays through IJKAudioPlayer until it ends. */
@RunWith(RobolectricTestRunner.class)
public class QuestionAudioTest {

    @Test
    public void playsQuestionAudioToItsEnd() {
        String audio = "http://voice.example/audio/question-7.mp3";
        // Gives this URL a 4000 ms duration and a 200 ms preparation delay in ShadowMediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(4000, 200));
        final boolean[] completed = {false};

        IJKAudioPlayer.getInstance().playAudioUrl(audio, new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                completed[0] = true;
            }
        });
        // 300 ms passes the 200 ms preparation delay, so playback has begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(IJKAudioPlayer.getInstance().isPlaying());

        // Together with the earlier 300 ms this reaches 4300 ms, past 200 ms of preparing plus
        // 4000 ms of play, so completion has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(completed[0]);
        assertFalse(IJKAudioPlayer.getInstance().isPlaying());
    }
}
