/*
 * Opens a community page through CommunityScreens and plays the page's side of the bridge. Each
 * call invokes a named method with JSON data and idles the main looper, and the app's replies are
 * read from the last script run in the WebView. The tests cover the title, pull to refresh and
 * load more, the reply count, message and channel menus, the share sheet, image preview and login.
 * The activity, WebView and bridge fields are set by open(), which each test calls first.
 */
package com.youdao.community.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.youdao.cet.activity.login.LoginActivity;
import com.youdao.community.R;
import com.youdao.community.activity.CommunityActivity;
import com.youdao.community.activity.ImagePagerActivity;
import com.youdao.community.view.CommunityBadgeView;
import com.youdao.jssdk.YDKManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import testsupport.Await;
import testsupport.Login;

/** A community page and what it asks of the app through its bridge: title, pull states, menus, share, login. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPageTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private Activity activity;
    private WebView webView;
    private YDKManager.Bridge bridge;

    private void open() {
        activity = CommunityScreens.openPage();
        webView = CommunityScreens.webView(activity);
        bridge = CommunityScreens.bridge(activity);
    }

    /**
     * The callbackId is the method name itself. Idling the main looper afterwards runs whatever
     * the call posted, so its effects can be checked at once.
     */
    private void call(String name, String data) {
        bridge.invoke("{\"name\":\"" + name + "\",\"callbackId\":\"" + name + "\",\"data\":" + data + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the latest script is kept, so checks must come before any later script runs.
     */
    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * Sends a down, a move to the midpoint, a move to toY and an up, all at x 10 and ten
     * milliseconds apart, then idles. pull(layout, 100, 700) passes through 400 and drags
     * downward, while 700 to 100 drags upward.
     */
    private void pull(View layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePageSetsTheTitleIsRefreshedAndLoadsMoreAndBackLeavesIt() {
        open();
        call("setTitle", "{\"title\":\"四级作文\"}");
        assertEquals("四级作文", ((CommunityActivity) activity).getSupportActionBar().getTitle().toString());

        View layout = activity.findViewById(R.id.swipeToLoadLayout);
        call("setRefreshEnabled", "{\"enabled\":true}");
        pull(layout, 100, 700);
        // The script doubles as the failure message, so a mismatch shows what the page received
        // instead.
        assertTrue(lastScript(), lastScript().contains("ydk._event(\"onRefresh\""));
        // Refreshing is switched off before the upward pull, so load more starts from a finished
        // refresh.
        call("setRefreshing", "{\"refreshing\":false}");

        call("setLoadMoreEnabled", "{\"enabled\":true}");
        pull(layout, 700, 100);
        assertTrue(lastScript(), lastScript().contains("ydk._event(\"onLoadMore\""));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCommentCountMenuShowsTheCountAndGoesToTheHotReplies() {
        open();
        // replyCount from the page becomes the visible text of the comments_num action view, and
        // clicking that view sends goToHotReplies back.
        call("showReplyInfo", "{\"replyCount\":12}");
        Menu menu = shadowOf(activity).getOptionsMenu();
        View count = menu.findItem(R.id.comments_num).getActionView();
        assertTrue(menu.findItem(R.id.comments_num).isVisible());
        assertEquals("12", ((TextView) count.findViewById(R.id.comments_num_text)).getText().toString());
        count.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript(), lastScript().contains("ydk._event(\"goToHotReplies\""));
    }

    @Test
    public void theMessageBadgeCountsUnreadRepliesAndTheChannelMenuShowsTheNotice() throws Exception {
        // Signing in before open() is required for the message menu, whose badge is expected to
        // read 1 for this account.
        Login.as("reader@163.com", "listen4cet");
        open();
        call("showUC", "{}");
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The message menu's visibility is awaited rather than checked at once, unlike the channel
        // menu below.
        Await.until("the message menu", () -> menu.findItem(R.id.uc).isVisible());
        CommunityBadgeView badge = (CommunityBadgeView) menu.findItem(R.id.uc).getActionView().findViewById(R.id.uc_num);
        assertEquals(1, badge.getBadgeCount());

        call("showChannel", "{}");
        View channel = menu.findItem(R.id.channel).getActionView();
        assertTrue(menu.findItem(R.id.channel).isVisible());
        assertEquals(View.VISIBLE, channel.findViewById(R.id.channel_hint).getVisibility());
        // One click on the channel view both sends showChannelAction to the page and hides the
        // hint.
        channel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript(), lastScript().contains("ydk._event(\"showChannelAction\""));
        assertEquals(View.GONE, channel.findViewById(R.id.channel_hint).getVisibility());
    }

    @Test
    public void sharingAPageToQqWithoutTheAppFails() {
        open();
        // An empty type still opens the share sheet of platforms.
        call("share", "{\"type\":\"\",\"title\":\"t\",\"desc\":\"d\",\"link\":\"http://forum.community.example/post/1\"}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView platforms = (GridView) sheet.findViewById(com.youdao.ydaccountshare.R.id.grid_content);
        // Position 5 with id 5 picks the sixth cell. With that platform's app absent, the sheet
        // closes and the share_fail toast shows.
        platforms.performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        assertEquals(activity.getString(com.youdao.ydaccountshare.R.string.share_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPicturePreviewedFromAnHttpsAddressShows() throws Exception {
        open();
        call("previewImage", "{\"current\":\"https://images.example/forum/p1.png\",\"urls\":[\"https://images.example/forum/p1.png\"]}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), next.getComponent().getClassName());
        ViewPager pages = (ViewPager) Robolectric.buildActivity(ImagePagerActivity.class, next).setup().get().findViewById(R.id.view_pager);
        // The page for the single URL counts as loaded once the pager has one child whose tag is
        // set.
        Await.until("the picture", () -> pages.getChildCount() == 1 && pages.getChildAt(0).getTag() != null);
    }

    @Test
    public void askingToLogInFromAPageOpensTheLoginScreen() {
        open();
        call("login", "{}");
        // Only the started intent is checked, not any answer to the page.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
