/*
 * Holds PublishAudioRecorder's record button for a real span of time and checks the outcome. A
 * long hold leaves a WAV file and shows the result view, and that file, uploaded through
 * CommunityUploadUtils, comes back byte for byte from the returned URL. A short tap leaves no file
 * and keeps the result view gone.
 */
package com.youdao.ydpublish.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.youdao.community.tools.CommunityUploadUtils;
import com.youdao.ydpublish.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PublishAudioRecorderTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at point (0, 0), with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    /** Holds the record button for about a second and a half, then lets go. */
    private static void record(PublishAudioRecorder recorder, long millis) throws InterruptedException {
        View button = recorder.findViewById(R.id.im_record);
        touch(button, MotionEvent.ACTION_DOWN);
        // A real sleep, not looper time, so the recording runs for millis of wall time.
        Thread.sleep(millis);
        touch(button, MotionEvent.ACTION_UP);
        // Then 300 ms of main-looper time lets work queued by the release run before the test
        // reads the recorder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void aHeldRecordingIsKeptAsAWavFileAndUploadedToNos() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PublishAudioRecorder recorder = new PublishAudioRecorder(context);

        record(recorder, 1500);

        File audio = recorder.getAudio();
        assertNotNull(audio);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.lv_voice_result).getVisibility());
        byte[] wav = Files.readAllBytes(audio.toPath());
        // A WAV file starts with the four ASCII bytes RIFF.
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // 16 kHz, 16-bit mono: about a second of sound at least.
        assertTrue(wav.length >= 44 + 32000);

        OkHttpClient client = new OkHttpClient();
        String url = CommunityUploadUtils.uploadAudio(context, client, audio, "test");
        assertTrue(url, url.startsWith("http://nos.netease.com/community/"));
        byte[] served = client.newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        // The download from the returned URL must match the local file exactly.
        assertArrayEquals(wav, served);
    }

    @Test
    public void aTapTooShortToRecordLeavesNoClip() throws Exception {
        PublishAudioRecorder recorder = new PublishAudioRecorder(RuntimeEnvironment.getApplication());

        record(recorder, 100);

        assertNull(recorder.getAudio());
        assertEquals(View.GONE, recorder.findViewById(R.id.lv_voice_result).getVisibility());
    }
}
