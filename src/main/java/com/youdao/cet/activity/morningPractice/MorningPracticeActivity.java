/*
 * Shows a paged list of morning-practice items fetched over HTTP, with a header view fed by the
 * first page, and keeps that first page's raw response in preferences so it can be shown before
 * the network answers. A reload resets the offset and requests page zero, and load-more requests
 * the next page at the current offset. Both go through getData, whose success path parses into the
 * shared list and then advances the offset. A sequence counter drops answers from superseded
 * requests. A lookup by id replaces one matching item in place, and returning with the login
 * request code triggers a reload.
 */
package com.youdao.cet.activity.morningPractice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.adapter.MorningPracticeInfoAdapter;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.env.Env;
import com.youdao.cet.model.morningPractice.MorningPracticeInfo;
import com.youdao.cet.model.morningPractice.MorningPracticeInfoItem;
import com.youdao.cet.view.MorningPracticeHeaderView;
import com.youdao.cet.view.refresh.RefreshListView;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MorningPracticeActivity extends BaseActivity {

    private Context mContext;

    @ViewId(R.id.lv_morning_practice)
    private RefreshListView listView;
    @ViewId(R.id.swipe_refresh_layout_morning_practice)
    private SwipeRefreshLayout swipeRefreshLayout;
    private MorningPracticeInfo infoData;
    private ArrayList<MorningPracticeInfoItem> mInfoList;
    private MorningPracticeInfoAdapter mAdapter;
    /**
     * Offset of the next page to request. reloadPage resets it to zero, onListLoad advances it by
     * each page's item count, and parseSuccessData treats zero as meaning the first page.
     */
    private int start = 0;
    private static final int OFFSET = 10;
    private boolean requesting = false;
    /**
     * Incremented for each paged request, and each callback compares it with the value it
     * captured. For example, a load-more takes 1 and a reload during it takes 2, so the answer for
     * 1 returns early.
     */
    private int requestCount = 0;
    private MorningPracticeHeaderView headerView;
    public static final int MORNING_PRACTICE_ACTIVITY_REQUEST_CODE = 0x502;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_morning_practice;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        this.mContext = this;
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(false);
        mInfoList = new ArrayList<>();
        mAdapter = new MorningPracticeInfoAdapter(mContext, mInfoList);
        listView.setAdapter(this.mAdapter);
        initHeaderView();
        int color1 = getResources().getColor(R.color.refresh_1);
        int color2 = getResources().getColor(R.color.refresh_2);
        int color3 = getResources().getColor(R.color.refresh_3);
        int color4 = getResources().getColor(R.color.refresh_4);
        swipeRefreshLayout.setColorSchemeColors(color1, color2,
                color3, color4);
        // The cache is parsed while start is still zero, so the list and header fill from it
        // first. The reload's first-page answer then clears and replaces them.
        initLocalData();
        reloadPage();
    }

    private void reloadPage() {
        start = 0;
        // Clearing the flag lets this reload pass getData's guard even while an older request is
        // pending. That request's answer is later dropped by the sequence check.
        requesting = false;
        swipeRefreshLayout.setRefreshing(true);
        getData();
    }

    public void getData() {
        // Only one page request runs at a time; any call made while one is pending is dropped,
        // except a reload, which supersedes the pending request.
        if (requesting) {
            return;
        }
        requesting = true;
        final int requestSeq = ++requestCount;
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                // Reads the start field when getURL runs rather than a captured copy.
                return String.format(HttpConsts.MORNING_PRACTICE_INFO_URL, start, OFFSET) + Env.agent().getCommonInfo();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerMap = YDUserManager.getInstance(mContext).getCookieHeader();
                return headerMap;
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String s) {
                if (requestSeq != requestCount) {
                    return;
                }
                // Parsing must come before onListLoad. Parsing checks start == 0 to decide whether
                // to clear the list, and onListLoad then advances start by the page just parsed.
                // For example, a first page of 10 items leaves start at 10. A next page of 4 makes
                // start 14 and calls loadDone, since 4 < 10.
                parseSuccessData(s);
                onListLoad();
                requesting = false;

            }

            @Override
            public void onError(VolleyError volleyError) {
                if (requestSeq != requestCount) {
                    return;
                }
                // On error start is unchanged, so the next load-more retries the same offset.
                listView.stopLoadMore();
                swipeRefreshLayout.setRefreshing(false);
                requesting = false;
            }
        });
    }

    /**
     * Runs outside the requesting flag and sequence check. The answer is parsed as an array and
     * only its first element is used, replacing the first list entry with an equal id. If no entry
     * matches, nothing changes. Any exception, such as an empty array or a parse failure, is
     * swallowed, and network errors are ignored.
     */
    public void getData(final String id) {
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return String.format(HttpConsts.MORNING_PRACTICE_ID_INFO_URL, id);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerMap = YDUserManager.getInstance(mContext).getCookieHeader();
                return headerMap;
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    List<MorningPracticeInfoItem> infoItems = YJson.getList(s, MorningPracticeInfoItem[].class);
                    MorningPracticeInfoItem infoItem = infoItems.get(0);
                    for (int i = 0; i < mInfoList.size(); i++) {
                        MorningPracticeInfoItem item = mInfoList.get(i);
                        if (item.getId().equals(infoItem.getId())) {
                            mInfoList.set(i, infoItem);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    private void onListLoad() {
        listView.stopLoadMore();
        swipeRefreshLayout.setRefreshing(false);
        // infoData holds the page just parsed, or null if parsing failed, and in that case further
        // pull-loading is turned off.
        if (infoData != null && infoData.getPractice() != null) {
            start += infoData.getPractice().size();
            listView.setPullLoadEnable(true);
            // A page shorter than OFFSET means the server has no more items.
            if (infoData.getPractice().size() < OFFSET) {
                listView.loadDone();
            }
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    private void initLocalData() {
        String locaInfoData = PreferenceUtil.getString("morning_practice_info_line", null);
        // With no cached page, the header is still given null so it can show its empty state.
        if (!TextUtils.isEmpty(locaInfoData)) {
            parseSuccessData(locaInfoData);
        } else {
            headerView.setData(null);
        }
    }

    private void parseSuccessData(String response) {
        infoData = YJson.getObj(response, MorningPracticeInfo.class);
        if (infoData != null) {
            // Only a first-page answer is cached, clears the list and updates the header. Later
            // pages are only appended.
            if (start == 0) {
                PreferenceUtil.putString("morning_practice_info_line", response);
                mInfoList.clear();
                headerView.setData(infoData);
            }
            if (infoData.getPractice() != null && infoData.getPractice().size() > 0) {
                for (MorningPracticeInfoItem info : infoData.getPractice()) {
                    mInfoList.add(info);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void initHeaderView() {
        headerView = new MorningPracticeHeaderView(mContext);
        listView.addHeaderView(headerView);
    }

    @Override
    protected void setListeners() {

        // Load-more calls getData without a reset, so it is dropped while any paged request is
        // pending.
        listView.setListViewRefreshListener(new RefreshListView.ListViewRefreshListener() {
            @Override
            public void onLoadMore() {
                getData();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The analytics event is sent after the reload is started.
                reloadPage();
                MobclickAgent.onEvent(mContext, "A2DragFresh");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever the result code, so a cancelled login also refreshes the list.
        if (requestCode == MORNING_PRACTICE_ACTIVITY_REQUEST_CODE) {
            reloadPage();
        }
        // Passes the result on to the base class after the reload has been started.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showLoginDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("您未登录").setMessage("此内容需要付费用户登录方可观看,是否登录?")
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the activity's request code so the login result comes back to
                        // onActivityResult and reloads the list.
                        IntentManager.startLoginActivityForResult(MorningPracticeActivity.this,MORNING_PRACTICE_ACTIVITY_REQUEST_CODE);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }
}
