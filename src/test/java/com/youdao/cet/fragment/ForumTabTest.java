/*
 * Exercises the forum tab of MainActivity against the stub forum server. Setup opens the tab and
 * waits until its RecyclerView holds nine rows. row() and item() scroll a position into view and
 * return its bound view; opened() takes the next started intent and checks its target class. One
 * test walks every row type and checks the URL or extras handed to CommunityActivity,
 * WebviewActivity or SectionActivity. Another builds SectionActivity and scrolls to trigger
 * paging, and the last calls the community entry point directly with a link.
 */
package com.youdao.cet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.activity.SectionActivity;
import com.youdao.cet.activity.WebviewActivity;
import com.youdao.community.activity.CommunityActivity;
import com.youdao.community.context.CommunityContext;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;
import testsupport.Await;

/**
 * The forum tab: banner, channels, sections and teachers from the forum server, each opening what it
 * names; a section's items page by page until the last page.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTabTest {
    private MainActivity main;
    /**
     * Assigned inside the wait, because the view and its adapter appear only after the forum
     * loads.
     */
    private RecyclerView list;

    @Before
    public void openTab() throws Exception {
        StubServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_forum).performClick();
        // banner, channel title + 3 channels, the section row, teacher title + 2 teachers
        Await.until("the forum", () -> {
            list = (RecyclerView) main.findViewById(R.id.recycler_view);
            // 1 + (1 + 3) + 1 + (1 + 2) = 9 rows.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 9;
        });
    }

    @Test
    public void tabItemsOpenWhatTheyName() {
        ViewPager banner = (ViewPager) row(0).findViewById(R.id.viewPager);
        // Banner slides carry their own targets: the first opens a community post, the second a
        // web page.
        banner.getChildAt(0).performClick();
        assertTrue(opened(CommunityActivity.class).getStringExtra("url").endsWith("/wenda/post_detail.html?id=1"));
        banner.getChildAt(1).performClick();
        assertEquals("http://cet.example/page/activity", opened(WebviewActivity.class).getStringExtra("url"));

        // Positions: 0 banner, 1 channel title, 2 to 4 channels, 5 sections, 6 teacher title, 7
        // and 8 teachers.
        View channels = row(1);
        assertEquals("热门频道", text(channels, R.id.tv_forum_title));
        channels.findViewById(R.id.tv_forum_more).performClick();
        assertTrue(opened(CommunityActivity.class).getStringExtra("url").endsWith("/wenda/channels.html"));
        assertEquals("四级备考", text(row(2), R.id.tv_channel_title));
        row(2).performClick();
        assertTrue(opened(CommunityActivity.class).getStringExtra("url").endsWith("/wenda/channel_detail.html?id=35"));
        // Rows 3 and 4 sit among the channels but open a post and a web page, so each channel row
        // opens the target it carries.
        row(3).performClick();
        assertTrue(opened(CommunityActivity.class).getStringExtra("url").endsWith("/wenda/post_detail.html?id=3"));
        row(4).performClick();
        assertEquals("http://cet.example/page/papers", opened(WebviewActivity.class).getStringExtra("url"));

        RecyclerView sections = (RecyclerView) row(5).findViewById(R.id.recycler_view_section);
        item(sections, 1).performClick();
        Bundle section = opened(SectionActivity.class).getExtras();
        assertEquals("写作翻译", section.getString(SectionActivity.BUNDLE_KEY_TITLE));
        assertEquals("writing", section.getString(SectionActivity.BUNDLE_KEY_TAG));

        assertEquals("名师推荐", text(row(6), R.id.tv_forum_title));
        // The teacher title hides its "more" link as INVISIBLE, which keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, row(6).findViewById(R.id.tv_forum_more).getVisibility());
        assertEquals("王老师", text(row(7), R.id.tv_teacher_name));
        row(7).performClick();
        String teacher = opened(CommunityActivity.class).getStringExtra("url");
        // The teacher page is a local file page, with the teacher's id from the server as the
        // query.
        assertTrue(teacher, teacher.startsWith("file://") && teacher.endsWith("/wenda/teacher.html?id=writer@126.com"));

        main.findViewById(R.id.rl_message).performClick();
        assertTrue(opened(CommunityActivity.class).getStringExtra("url").endsWith("/wenda/reply_msg.html"));
    }

    @Test
    public void sectionLoadsPagesUntilTheLast() throws Exception {
        RecyclerView sections = (RecyclerView) row(5).findViewById(R.id.recycler_view_section);
        item(sections, 0).performClick();
        // Section 0 is the listening section whose title the action bar shows.
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class, opened(main, SectionActivity.class)).setup().get();
        RecyclerView items = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals("听力技巧", activity.getSupportActionBar().getTitle());
        // The first page holds 20 items.
        Await.until("the first page", () -> items.getAdapter().getItemCount() == 20);
        assertEquals("听力练习第1篇", text(item(items, 0), R.id.tv_course_title));

        // 25 items at 20 a page: the second page holds the last 5, and no third page is asked for.
        items.scrollBy(0, 100000);
        Await.until("the second page", () -> items.getAdapter().getItemCount() == 25);
        // Scrolling to the end again after the last page must leave the count at 25.
        items.scrollBy(0, 100000);
        assertEquals(25, items.getAdapter().getItemCount());
        assertEquals("听力练习第25篇", text(item(items, 24), R.id.tv_course_title));

        // Items of one section open different screens: item 2 a post, item 0 an article page.
        item(items, 2).performClick();
        assertTrue(opened(activity, CommunityActivity.class).getStringExtra("url").endsWith("/wenda/post_detail.html?id=1"));
        item(items, 0).performClick();
        assertEquals("http://cet.example/page/article?id=l1", opened(activity, WebviewActivity.class).getStringExtra("url"));
        // Each click started exactly one screen, so the queue is empty after both are taken.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anOnlinePostLinkWhoseQueryHoldsAnAddressOpensThatPost() {
        // The link's query holds a second address in its from parameter; the local post page must
        // keep both the id and the from value unchanged.
        CommunityContext.getInstance().startCommunity(main, "from_test",
                "http://xue.forum.example/bbs/post_detail?id=4&from=http://cet.example/home", null);
        String url = opened(CommunityActivity.class).getStringExtra("url");
        assertTrue(url, url.endsWith("/wenda/post_detail.html?id=4&from=http://cet.example/home"));
    }

    /** The started screen of the last click, by its class. */
    private Intent opened(Class<? extends Activity> screen) {
        return opened(main, screen);
    }

    private static Intent opened(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The tab's row at a position. */
    private View row(int position) {
        // Positions count from the banner at 0.
        return item(list, position);
    }

    /** The row at a position as the list shows it, scrolled into view. */
    private static View item(RecyclerView view, int position) {
        view.scrollToPosition(position);
        // 50 ms of virtual time lets the RecyclerView lay out after scrolling, so the holder
        // exists for the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
