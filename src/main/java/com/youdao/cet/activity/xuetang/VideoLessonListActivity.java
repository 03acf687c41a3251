/*
 * Shows the list of video lessons for the current exam level, fetched with one request to the
 * lesson list endpoint. initControls first attaches an empty adapter, then builds the request URL
 * from the level and the common agent info. The success callback parses the JSON array into
 * CetVideosItem objects and gives them to the adapter.
 */
package com.youdao.cet.activity.xuetang;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.adapter.xuetang.VideoLessonListAdapter;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.db.DBCetUtils;
import com.youdao.cet.env.Env;
import com.youdao.cet.model.xuetang.CetVideosItem;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;
import com.youdao.yjson.YJson;

import java.util.List;

public class VideoLessonListActivity extends BaseActivity {
    @ViewId(R.id.recycler_view)
    private RecyclerView recyclerView;
    private Context mContext;
    private VideoLessonListAdapter videoLessonListAdapter;
    /**
     * Replaced as a whole by each successful response; it stays null until then.
     */
    private List<CetVideosItem> cetVideosItems;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_lesson_list;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mContext = this;
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        videoLessonListAdapter = new VideoLessonListAdapter();
        recyclerView.setAdapter(videoLessonListAdapter);
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                // The level string put into the URL format is "cet4" when DBCetUtils.isCet4 is
                // true and "cet6" otherwise, and the common info is appended after it.
                if (DBCetUtils.isCet4()) {
                    return String.format(HttpConsts.VIDEO_LESSON_LIST, "cet4") + Env.agent().getCommonInfo();
                } else {
                    return String.format(HttpConsts.VIDEO_LESSON_LIST, "cet6") + Env.agent().getCommonInfo();
                }
            }
        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                // The response must be a JSON array of lesson objects; YJson maps each element to
                // one CetVideosItem in array order.
                cetVideosItems = YJson.getList(response, CetVideosItem[].class);
                videoLessonListAdapter.setmData(cetVideosItems);
                videoLessonListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    @Override
    protected void setListeners() {

    }
}
