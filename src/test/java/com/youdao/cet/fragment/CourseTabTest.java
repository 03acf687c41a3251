/*
 * Exercises the course tab and the video lessons after logging in through the stub server. Setup
 * opens the tab and waits until the course ListView holds seven entries. row() offsets positions
 * by the header count, so row(0) is the first course row. One test checks where a course opens
 * with and without its app installed. The other registers 60-second media for three video URLs,
 * goes from the lesson list to PlayerActivity, and checks playback, the mobile-network notice,
 * video switching and full screen on rotation. logOut undoes the login after each test.
 */
package com.youdao.cet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.activity.WebviewActivity;
import com.youdao.cet.activity.xuetang.PlayerActivity;
import com.youdao.cet.activity.xuetang.VideoLessonListActivity;
import com.youdao.ydaccount.login.YDLoginManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import io.vov.vitamio.widget.VideoView;
import stubs.server.StubServer;
import testsupport.Await;
import testsupport.Login;

/**
 * The course tab: the user's and the recommended CET-4 courses, opened in the course app or on the
 * web; the video lessons of the level played in the player, whose list switches videos.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTabTest {
    /**
     * Prefix of the lesson video addresses; a number and ".mp4" are appended.
     */
    private static final String VIDEO = "http://course.example/video/cet4-writing-";
    private MainActivity main;
    /**
     * Assigned inside the wait, since the list view exists only once the tab has loaded.
     */
    private ListView list;

    @Before
    public void openTab() throws Exception {
        StubServer.start();
        Login.as("reader@163.com", "listen4cet");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_course).performClick();
        // my courses' title + 2, the recommendations' title + 2, under the video header
        Await.until("the courses", () -> {
            list = (ListView) main.findViewById(R.id.lv_course);
            // The adapter count includes the header view: 1 + 3 + 3 = 7.
            return list != null && list.getAdapter().getCount() == 7;
        });
    }

    @After
    public void logOut() {
        // Undoes Login.as from setup, so the next test starts from its own login.
        YDLoginManager.getInstance(main).logout();
    }

    @Test
    public void courseOpensTheAppWhenInstalledAndThePageWhenNot() {
        assertEquals("我的课程", text(row(0), R.id.tv_title));
        assertEquals("四级晨读精讲", text(row(1), R.id.tv_course_title));
        row(1).performClick();
        // Without the course app installed, the course opens in WebviewActivity at its web
        // address.
        assertEquals("http://learn.example/", opened(main, WebviewActivity.class).getStringExtra("url"));

        PackageInfo courseApp = new PackageInfo();
        courseApp.packageName = "com.youdao.course";
        // Installing a package of that name in the shadow package manager makes the same row open
        // the app, with a course detail URI as data.
        shadowOf(main.getPackageManager()).installPackage(courseApp);
        row(1).performClick();
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals("com.youdao.course", app.getPackage());
        assertEquals("http://courses.example/course/detail/c201", app.getDataString());

        assertEquals("推荐课程", text(row(3), R.id.tv_title));
        // Row 3 is the recommendations' title, so row 4 is the second recommended course.
        assertEquals("1250人报名", text(row(4), R.id.tv_course_content));
        row(4).performClick();
        assertEquals("http://courses.example/course/detail/c401", opened(main, WebviewActivity.class).getStringExtra("url"));
    }

    @Test
    public void videoLessonPlaysSwitchesAndGoesFullScreen() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Registered before playback so the shadow player can prepare these three addresses.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO + i + ".mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Position 0 of the adapter is the video header, which opens the lesson list.
        list.getAdapter().getView(0, null, list).performClick();
        VideoLessonListActivity lessons = Robolectric.buildActivity(VideoLessonListActivity.class,
                opened(main, VideoLessonListActivity.class)).setup().get();
        RecyclerView lessonList = (RecyclerView) lessons.findViewById(R.id.recycler_view);
        // The lessons load asynchronously; two are expected.
        Await.until("the lessons", () -> lessonList.getAdapter().getItemCount() == 2);
        assertEquals("四级写作", text(item(lessonList, 0), R.id.tv_video_title));
        item(lessonList, 0).performClick();

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is set before the player starts, so it shows the data-use
        // notice.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                opened(lessons, PlayerActivity.class)).setup();
        PlayerActivity player = controller.get();
        // One second of virtual time lets the player prepare and the notice appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(player.getWindow().getDecorView(), "正在使用移动网络，请注意流量"));
        assertTrue(playing(player, VIDEO + "1.mp4"));

        // The lesson's video without an address is left out of the list.
        RecyclerView videos = (RecyclerView) player.findViewById(R.id.recycler_view);
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals("正在播放", text(item(videos, 0), R.id.tv_lesson_status));
        // The second row plays video 3, so row positions do not match video numbers. The click
        // moves the playing label from row 0 to row 1.
        item(videos, 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(playing(player, VIDEO + "3.mp4"));
        assertEquals("", text(item(videos, 0), R.id.tv_lesson_status));
        assertEquals("正在播放", text(item(videos, 1), R.id.tv_lesson_status));

        // With the landscape qualifier and a configuration change, the player window must set
        // FLAG_FULLSCREEN; returning to portrait must clear it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(player.getResources().getConfiguration()));
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(player.getResources().getConfiguration()));
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The course list's row at a position under the video header. */
    private View row(int position) {
        // The list's adapter counts header views, so the header count is added to reach course
        // rows.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static Intent opened(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Whether the player's media player was given the address. */
    private static boolean playing(PlayerActivity player, String address) {
        VideoView view = (VideoView) player.findViewById(R.id.view_live_player);
        // Compares the address given to the Android player wrapped by the video view with the
        // expected one, both as data sources.
        return DataSource.toDataSource(address).equals(shadowOf(view.getmMediaPlayer().getAndroidPlayer()).getDataSource());
    }

    private static View item(RecyclerView view, int position) {
        // A RecyclerView binds holders only near the visible range. Scrolling and then 50 ms of
        // virtual time lets layout run before the holder is looked up.
        view.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shows(View view, String text) {
        // Depth-first search of the view tree for a TextView showing exactly the text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
