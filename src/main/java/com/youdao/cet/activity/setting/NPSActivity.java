/*
 * Collects a 0 to 10 recommendation score. The list shows eleven labels from 10 down to 0 in
 * single-choice mode, and a tap marks that row as checked. The toolbar's submit item reads the
 * checked row, turns it into a score and sends it with an HTTP GET. On success the screen shows a
 * toast and closes; on error it stays open.
 */
package com.youdao.cet.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.env.Env;
import com.youdao.tools.NetWorkUtils;
import com.youdao.tools.Toaster;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;

/**
 * 纳准推荐的界面
 */
public class NPSActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewId(R.id.nps_list)
    private ListView mListNPS;
    @ViewId(R.id.toolbar)
    private Toolbar toolbar;

    /**
     * Labels run from the highest score to the lowest, so a row's index runs opposite to its
     * score; submit relies on this order and on there being eleven entries.
     */
    private String[] mNPSData = new String[]{"10分（非常愿意）", "9分", "8分", "7分", "6分", "5分（也许会）", "4分", "3分", "2分", "1分", "0分（绝对不会）"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nps;
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        // The adapter reads this array, so editing mNPSData changes both the rows shown and the
        // index-to-score mapping.
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.view_nps_item, mNPSData);
        mListNPS.setAdapter(adapter);
        mListNPS.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected void setListeners() {
        mListNPS.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marking the row checked here is what lets getCheckedItemPosition in submit return the
        // tapped row.
        mListNPS.setItemChecked(position, true);
    }

    /**
     * Called only from the submit menu item. It stops with a toast when no row is checked
     * (negative position) or the network is down. Otherwise it shows the loading dialog, queues
     * the request and logs the analytics event without waiting for the reply.
     */
    private void submit() {
        int checkedPos = mListNPS.getCheckedItemPosition();
        if (checkedPos < 0) {
            Toaster.show(this, R.string.nps_check_msg);
        } else {
            if (!NetWorkUtils.isNetworkAvailable(this)) {
                Toaster.show(this, R.string.network_connect_unavailable);
                return;
            }
            onShowLoadingDialog();
            // Converts the row index to a score: with 11 labels, row 0 gives 11 - 1 - 0 = 10 and
            // row 10 gives 11 - 1 - 10 = 0.
            final int score = mNPSData.length - 1 - checkedPos;
            VolleyManager.getInstance().doStringRequest(new BaseRequest() {
                @Override
                public String getURL() {
                    // The score, the A/B test group and the channel key from Env all travel in the
                    // query string of a plain GET.
                    return String.format("http://api.example/nps/add?app=cet&abtest=%s&score=%s&keyfrom=%s&version=%s",
                            Env.agent().abtest(), score, Env.agent().keyFrom(), "2.4.1");
                }
            }, new VolleyManager.Listener<String>() {
                @Override
                public void onSuccess(String s) {
                    onDismissLoadingDialog();
                    Toaster.show(NPSActivity.this, R.string.nps_succeed);
                    finish();
                }

                @Override
                public void onError(VolleyError volleyError) {
                    // The activity stays open here with the row still checked, so submit can be
                    // pressed again.
                    onDismissLoadingDialog();
                    Toaster.show(NPSActivity.this, R.string.nps_error);
                }
            });

            // Logged as soon as the request is queued, so the event also counts sends that later
            // fail.
            MobclickAgent.onEvent(this, "NPSSend", String.valueOf(score));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.submit) {
            submit();
        }
        // The base class still receives every item, including submit after it has been handled
        // above.
        return super.onOptionsItemSelected(item);
    }
}
