/*
 * Drives RefreshListView's load-more through repeated exact layout passes and counts onLoadMore
 * calls. There are none while pull loading is off, one when it is turned on with the list's end on
 * screen, none after loadDone, and one more once pull loading is enabled again.
 */
package com.youdao.cet.view.refresh;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshListViewTest {

    /**
     * The list is never added to a window, so the test measures it at exactly 400 by 800 and lays
     * it out itself; each call is one layout pass.
     */
    private void layout(RefreshListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
    }

    @Test
    public void asksForOnePageAtATimeUntilLoadDone() {
        Application app = RuntimeEnvironment.getApplication();
        RefreshListView list = new RefreshListView(app);
        final int[] loads = {0};
        list.setListViewRefreshListener(new RefreshListView.ListViewRefreshListener() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        list.setAutoLoadEnable(true);
        list.setPullLoadEnable(false);
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        layout(list);
        assertEquals(0, loads[0]);

        // The end of the list is on screen: one request, and no second one while it runs.
        list.setPullLoadEnable(true);
        layout(list);
        // requestLayout before another pass, while the first load is still running, checks that a
        // further pass does not ask for a second page.
        list.requestLayout();
        layout(list);
        assertEquals(1, loads[0]);

        list.stopLoadMore();
        list.loadDone();
        list.requestLayout();
        layout(list);
        assertEquals(1, loads[0]);

        // A fresh first page enables loading again.
        list.setPullLoadEnable(true);
        list.requestLayout();
        layout(list);
        assertEquals(2, loads[0]);
    }
}
