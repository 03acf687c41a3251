/*
 * Opens PlayerActivity with a one-video lesson whose media ShadowMediaPlayer has been told about,
 * then checks that playback starts. The full-screen toggle must request landscape and fill the
 * height, toggling back must restore portrait with a height derived from the width, and a
 * horizontal swipe must seek. Each orientation change is driven by hand: the test sets qualifiers,
 * then passes the new configuration through the ActivityController.
 */
package com.youdao.ydplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.youdao.cet.R;
import com.youdao.cet.activity.xuetang.PlayerActivity;
import com.youdao.cet.model.xuetang.CetVideosItem;
import com.youdao.ydplayer.view.PlayerView;
import com.youdao.yjson.YJson;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A video lesson plays in PlayerView, turns to landscape and back, and a swipe seeks it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String VIDEO = "http://course.example/video/writing-1.mp4";
    /**
     * Video length in milliseconds; a fifth of it, 120000, is the seek the swipe must produce.
     */
    private static final int DURATION = 600000;

    @Test
    public void playsRotatesAndSeeks() {
        // Registers a 600000 ms duration and a 500 ms preparation delay for this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(DURATION, 500));
        CetVideosItem lesson = YJson.getObj("{\"title\":\"写作\",\"teacher\":\"王老师\",\"videos\":[{\"title\":\"写作\",\"url\":\""
                + VIDEO + "\"}]}", CetVideosItem.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("video_lesson_item", lesson);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        PlayerView player = (PlayerView) activity.findViewById(R.id.player_view);

        // One second of main-looper time passes the 500 ms preparation, so playback has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying());

        // The manifest keeps the screen in portrait (Robolectric does not apply that itself); the
        // full-screen button turns it, and the system then hands the new configuration on.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        player.switchOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);

        player.switchOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The height is the width divided by 1.7777778, then truncated: a 480-pixel width gives
        // 269, not 270, because the quotient falls just under 270.
        assertEquals((int) (width / 1.7777778), player.getLayoutParams().height);

        // A slow swipe to the right by a fifth of the screen height moves on a fifth of the video.
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        long start = player.getCurrentPos();
        long down = SystemClock.uptimeMillis();
        swipe(player, down, MotionEvent.ACTION_DOWN, 20);
        // Events go out 500 ms apart, a slow gesture, and x grows in two steps from 20 to 20 plus
        // a fifth of the screen height.
        swipe(player, down + 500, MotionEvent.ACTION_MOVE, 20 + height / 10);
        swipe(player, down + 1000, MotionEvent.ACTION_MOVE, 20 + height / 5);
        swipe(player, down + 1500, MotionEvent.ACTION_UP, 20 + height / 5);
        // Lets the main looper run whatever the touch events queued before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        long moved = player.getCurrentPos() - start;
        // Any result within 2000 ms of DURATION / 5 passes.
        assertTrue("moved " + moved, Math.abs(moved - DURATION / 5) < 2000);
        assertTrue(player.isPlaying());
    }

    private static void swipe(PlayerView player, long time, int action, float x) {
        // A single-pointer event at y = 100 whose down time and event time both equal time; it is
        // recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(time - 0, time, action, x, 100, 0);
        player.dispatchTouchEvent(event);
        event.recycle();
    }
}
