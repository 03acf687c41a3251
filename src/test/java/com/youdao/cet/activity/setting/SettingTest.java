/*
 * Exercises the mine tab's settings, cache clearing, about, feedback and NPS screens with
 * Robolectric against StubServer. Each test opens its screens by clicking the entry and building
 * the activity from the queued intent, which the open helper also checks by class. Cache tests
 * write real files under Consts.CET4_FILE_PATH and a practice record to the database, and NPS
 * reads the scores ProfileHandlers received.
 */
package com.youdao.cet.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.activity.WebviewActivity;
import com.youdao.cet.common.constant.Consts;
import com.youdao.cet.db.DBPracticeUtils;
import com.youdao.cet.model.morningPractice.PracticeSimpleItem;
import com.youdao.tools.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.server.ProfileHandlers;
import stubs.server.StubServer;
import testsupport.Await;

/** The mine tab's entries: settings with the push switch, cache clearing and about; feedback; NPS. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * A fresh MainActivity per test, with the mine tab open.
     */
    private MainActivity main;

    @Before
    public void openTab() {
        StubServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // Runs the work posted by the tab switch, so the entries are ready to click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsSwitchPushOffAndAboutShowsVersionUpdateLicenceAndDebug() throws Exception {
        SettingActivity setting = open(main, R.id.mine_view_setting, SettingActivity.class);
        View push = setting.findViewById(R.id.setting_push_switch);
        // The preference is read with a default of true, so the assertion passes only if the click
        // wrote false.
        push.performClick();
        assertFalse(PreferenceUtil.getBoolean("push_switch", true));

        AboutActivity about = open(setting, R.id.setting_about, AboutActivity.class);
        assertEquals("2.4.1", text(about, R.id.about_version));
        about.findViewById(R.id.update).performClick();
        // The answer is looked for in every view of the about window, since it arrives
        // asynchronously.
        Await.until("the update answer", () -> hasText(about.getWindow().getDecorView(), "已是最新版本"));
        about.findViewById(R.id.tv_privacy_declaration).performClick();
        assertEquals("http://cet.example/page/license", shadowOf(about).getNextStartedActivity().getStringExtra("url"));

        View debug = about.findViewById(R.id.debug_group);
        // Six clicks on the about text reveal the debug group.
        for (int i = 0; i < 6; i++) {
            about.findViewById(R.id.about_content).performClick();
        }
        assertEquals(View.VISIBLE, debug.getVisibility());
        about.findViewById(R.id.switch_server_debug_btn).performClick();
        // The first click writes the test-server preference; the second is expected to leave
        // Consts.ON_TEST_MODEl false.
        assertTrue(PreferenceUtil.getBoolean("connect_test_server", false));
        about.findViewById(R.id.switch_server_debug_btn).performClick();
        assertFalse(Consts.ON_TEST_MODEl);
    }

    @Test
    public void cacheClearListsDownloadsAndDeletesTheChosenOne() throws Exception {
        // A 1000-byte file for listening paper 1; it is not chosen and must survive the clearing.
        File paper = file(Consts.CET4_FILE_PATH + "1.suf", 1000);
        // 1572864 bytes is 1.5 × 1048576, which the screen shows as 1.5MB.
        File practice = file(Consts.CET4_FILE_PATH + "practice/m3.suf", 1572864);
        // The database record gives the downloaded practice its title and its size of 1.5.
        DBPracticeUtils.updatePracticeStates(main, new PracticeSimpleItem("m3", "晨读：Morning walk", 1.5f));

        SettingActivity setting = open(main, R.id.mine_view_setting, SettingActivity.class);
        CacheClearActivity cache = open(setting, R.id.setting_cache_clear, CacheClearActivity.class);
        ListView papers = (ListView) cache.findViewById(R.id.lv_listen_cache_data);
        ListView practices = (ListView) cache.findViewById(R.id.lv_practice_cache_data);
        // The cached files are listed asynchronously; the lists' view turning VISIBLE marks the
        // end.
        Await.until("the cached files", () -> cache.findViewById(R.id.ll_cache_view).getVisibility() == View.VISIBLE);
        assertEquals(1, papers.getAdapter().getCount());
        assertEquals("四级CET-4 听力练习一", text(row(papers, 0), R.id.cb_cache_title));
        assertEquals(1, practices.getAdapter().getCount());
        assertEquals("晨读：Morning walk", text(row(practices, 0), R.id.cb_cache_title));
        assertEquals("1.5MB", text(row(practices, 0), R.id.tv_cache_item_size));

        shadowOf(practices).performItemClick(0);
        // Choosing the practice puts its size on the button with two decimals: 1.5 becomes 1.50MB.
        assertEquals("清除1.50MB", text(cache, R.id.btn_clear));
        cache.findViewById(R.id.btn_clear).performClick();
        // Clearing asks for confirmation first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The file deletion and the list update both happen after the confirmation, so the test
        // waits for both.
        Await.until("the deletion", () -> !practice.exists() && practices.getAdapter().getCount() == 0);
        assertTrue(paper.exists());
        // Only the chosen file is deleted, so the paper stays listed.
        assertEquals(1, papers.getAdapter().getCount());
    }

    @Test
    public void feedbackKeepsTheSentReply() throws Exception {
        FeedBackActivity feedback = open(main, R.id.mine_view_advice, FeedBackActivity.class);
        ListView replies = (ListView) feedback.findViewById(R.id.umeng_fb_reply_list);
        // Sending with an empty field adds no reply.
        feedback.findViewById(R.id.umeng_fb_send).performClick();
        assertEquals(0, replies.getAdapter().getCount());

        ((EditText) feedback.findViewById(R.id.umeng_fb_reply_content)).setText("听力音频能否调速？");
        feedback.findViewById(R.id.umeng_fb_send).performClick();
        // A sent reply clears the input field.
        assertEquals("", text(feedback, R.id.umeng_fb_reply_content));

        // A second open shows the reply kept from the first.
        FeedBackActivity again = open(main, R.id.mine_view_advice, FeedBackActivity.class);
        ListView kept = (ListView) again.findViewById(R.id.umeng_fb_reply_list);
        assertEquals(1, kept.getAdapter().getCount());
        assertEquals("听力音频能否调速？", text(row(kept, 0), R.id.umeng_fb_list_content));
    }

    @Test
    public void npsSendsTheChosenScore() throws Exception {
        NPSActivity nps = open(main, R.id.mine_view_satisfaction, NPSActivity.class);
        // Submitting before choosing a score only shows a prompt.
        shadowOf(nps).clickMenuItem(R.id.submit);
        assertEquals("请先选择分数", ShadowToast.getTextOfLatestToast());

        // Counted first, so the next entry read is the one this test sends even if other tests
        // sent scores before.
        int before = ProfileHandlers.npsScores().size();
        shadowOf((ListView) nps.findViewById(R.id.nps_list)).performItemClick(2);
        shadowOf(nps).clickMenuItem(R.id.submit);
        Await.until("the score sent", nps::isFinishing);
        // Row 2 of the list is expected to send a score of 8.
        assertEquals(Integer.valueOf(8), ProfileHandlers.npsScores().get(before));
        assertEquals("提交成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    /** Clicks an entry and starts the screen it opens, checking that it is that screen. */
    private static <T extends Activity> T open(Activity from, int entry, Class<T> screen) {
        // Fails on the class check if the entry opens another screen, before anything is built.
        from.findViewById(entry).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static File file(String path, int size) throws IOException {
        File file = new File(path);
        // Creates the parent folders first, since FileOutputStream does not create them.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // size zero bytes, so the file's length is exactly the given size.
            out.write(new byte[size]);
        }
        return file;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter, with no header offset, for reading its texts.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean hasText(View view, String text) {
        // Checks this view first, then searches its children depth-first, stopping at the first
        // match; any other view gives false.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
