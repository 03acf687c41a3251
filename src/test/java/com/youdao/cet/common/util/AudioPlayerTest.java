/*
 * Checks that the AudioPlayer singleton stops a clip at its end time and calls the stop listener
 * once. A 120-second media info is registered for the path playAudio builds from the directory,
 * the name and ".suf". The start and end times are set before playing, and the main looper is
 * advanced in virtual time to either side of the end.
 */
package com.youdao.cet.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * A listening clip plays from its start time to its end time (minutes.seconds), then stops and
 * tells the stop listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerTest {

    @Test
    public void clipStopsAtItsEndTime() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/papers/7.suf"), new ShadowMediaPlayer.MediaInfo(120000, 0));
        final int[] stops = {0};
        AudioPlayer player = AudioPlayer.getInstance();
        // Times are minutes.seconds: 1.05 is 65 s and 1.29 is 89 s, so the clip lasts 24 s.
        player.setStartTime(1.05f);
        player.setEndTime(1.29f);
        player.playAudio("/papers/", "7", true);
        // Set after playAudio; the stop comes later on the looper, so the listener is in place by
        // then.
        player.setMediaStopListener(new AudioPlayer.OnMediaStopListener() {
            @Override
            public void onMediaStop() {
                stops[0]++;
            }
        });

        // 23 s into the 24 s clip: still playing and no stop reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(23));
        assertTrue(player.isPlaying());
        assertEquals(0, stops[0]);

        // Three more seconds takes it past 24 s: stopped, with the listener called exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(player.isPlaying());
        assertEquals(1, stops[0]);
    }
}
