/*
 * Checks the learning-data screen reached from the daily tasks' study button. Three days are
 * posted for last month straight to the task-upload endpoint with the signed-in user's cookie. The
 * screen's word total, month switching, calendar badges, share request and a six-row month are
 * then compared with what that data implies. Calendar positions are computed as the number of
 * blank cells before the first of the month plus the day minus one.
 */
package com.youdao.cet.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.ydaccount.login.YDUserManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.TaskHandlers;
import testsupport.Await;

/** Learning data from the daily tasks' "study" button: the totals, last month's badges, the share. */
@RunWith(RobolectricTestRunner.class)
public class MyLearningDataTest {
    private static final String USER = "writer@126.com";

    @Test
    public void totalsCalendarMonthsAndShare() throws Exception {
        MainActivity main = DailyTaskTest.homeAs(USER, "essay6cet");
        // Three days in a row last month, each with 20 words and 10 minutes of listening.
        LocalDate lastMonth = LocalDate.now().minusMonths(1).withDayOfMonth(10);
        for (int day = 0; day < 3; day++) {
            upload(main, lastMonth.plusDays(day));
        }
        int[] today = TaskHandlers.day(USER, LocalDate.now());
        // 60 is 3 days × 20 words, plus whatever today's record already holds. For example, 20
        // words today gives 80个.
        String words = (60 + (today == null ? 0 : today[0])) + "个";

        DailyTaskActivity daily = DailyTaskTest.openDailyTasks(main).get();
        daily.findViewById(R.id.btn_study).performClick();
        MyLearningDataActivity data = Robolectric.buildActivity(MyLearningDataActivity.class, DailyTaskTest.next(daily)).setup().get();
        Await.until("the totals", () -> words.equals(text(data, R.id.tv_word)));
        assertEquals(month(Calendar.getInstance()), text(data, R.id.tv_date));

        data.findViewById(R.id.iv_prev).performClick();
        Calendar shown = Calendar.getInstance();
        shown.add(Calendar.MONTH, -1);
        assertEquals(month(shown), text(data, R.id.tv_date));
        // The third day in a row has the three-day badge from the server, the others the signed mark.
        shown.set(Calendar.DATE, 1);
        // first counts the blank cells before day 1, from 0 for Sunday to 6 for Saturday. Day d
        // then sits at first + d - 1: the 12th at first + 11, the 10th at first + 9 and the 9th at
        // first + 8.
        int first = shown.get(Calendar.DAY_OF_WEEK) - 1;
        // A resource id of -1 means the drawable was not built from a resource, so the badge image
        // came from elsewhere, not from the app's drawables.
        Await.until("the three-day badge", () -> badge(data, first + 11).getDrawable() != null
                && shadowOf(badge(data, first + 11).getDrawable()).getCreatedFromResId() == -1);
        assertEquals(R.drawable.ic_badge_got, shadowOf(badge(data, first + 9).getDrawable()).getCreatedFromResId());
        // The 9th, the day before the uploads, shows the not-got mark.
        assertEquals(R.drawable.ic_badge_not_get, shadowOf(badge(data, first + 8).getDrawable()).getCreatedFromResId());
        // This returns the screen to the current month, which the loop below starts from.
        data.findViewById(R.id.iv_next).performClick();
        assertEquals(month(Calendar.getInstance()), text(data, R.id.tv_date));

        int shares = TaskHandlers.shares().size();
        data.findViewById(R.id.iv_share).performClick();
        Await.until("the share sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.grid_content) != null);
        List<Map<String, String>> sent = TaskHandlers.shares();
        assertEquals(shares + 1, sent.size());
        // The shared word count must equal the total the screen shows.
        assertEquals(words, sent.get(shares).get("wordNum") + "个");
        assertNotNull(sent.get(shares).get("signs"));

        // A month whose days run past five weeks shows its last days on a sixth row.
        Calendar late = Calendar.getInstance();
        // late moves one month back with each click, so it stays on the month shown. The loop ends
        // when the blank cells plus the month's days exceed 35 cells, five weeks; for example, a
        // 31-day month starting on Friday gives 5 + 31 = 36.
        do {
            data.findViewById(R.id.iv_prev).performClick();
            late.set(Calendar.DATE, 1);
            late.add(Calendar.MONTH, -1);
        } while (late.get(Calendar.DAY_OF_WEEK) - 1 + late.getActualMaximum(Calendar.DATE) <= 35);
        assertEquals(month(late), text(data, R.id.tv_date));
        GridView grid = (GridView) data.findViewById(R.id.grid_view);
        // 42 cells are six rows of seven.
        assertEquals(42, grid.getAdapter().getCount());
        // The last day's index is blank cells + days - 1, which is DAY_OF_WEEK - 2 + days.
        View lastDay = grid.getAdapter().getView(late.get(Calendar.DAY_OF_WEEK) - 2 + late.getActualMaximum(Calendar.DATE), null, grid);
        assertEquals(String.valueOf(late.getActualMaximum(Calendar.DATE)), ((TextView) lastDay.findViewById(R.id.tv_day)).getText().toString());
    }

    private static void upload(MainActivity main, LocalDate date) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(HttpConsts.URL_TASK_UPLOAD).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Cookie", YDUserManager.getInstance(main).getCookieHeader().get("Cookie"));
        // The epoch milliseconds of noon on that date in the default time zone.
        long time = date.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        try (OutputStream out = post.getOutputStream()) {
            out.write(("wordNum=20&auditionTime=10&newAuditionTime=0&readNum=0&finish=true&time=" + time)
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Anything but 200 fails here, before the screen is opened.
        assertEquals(200, post.getResponseCode());
    }

    private static ImageView badge(MyLearningDataActivity data, int position) {
        GridView grid = (GridView) data.findViewById(R.id.grid_view);
        // getChildAt only reaches cells currently laid out, and position counts grid cells
        // including the leading blanks.
        return (ImageView) grid.getChildAt(position).findViewById(R.id.iv_badge_icon);
    }

    private static String month(Calendar calendar) {
        // Uses the same year-and-month pattern as the screen's date title.
        return DateFormat.format("yyyy年M月", calendar).toString();
    }

    private static String text(MyLearningDataActivity data, int id) {
        return ((TextView) data.findViewById(id)).getText().toString();
    }
}
