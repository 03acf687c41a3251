/*
 * Shows a two-way feedback conversation using the Umeng feedback SDK's default conversation. The
 * adapter reads straight from the conversation's reply list, so each refresh just notifies the
 * adapter and scrolls to the newest reply. Sending appends the typed text as a user reply and
 * syncs. Pull-to-refresh also syncs. Developer replies use the left-hand layout and all other
 * replies use the right-hand one.
 */
package com.youdao.cet.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeedBackActivity extends BaseActivity {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ReplyAdapter mAdapter;

    private Conversation mConversation;

    private ListView mListView;

    private Button mSendBtn;

    private EditText mInputET;

    private Context mContext;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mContext = this;
        initView();
        mConversation = new FeedbackAgent(this).getDefaultConversation();
        mAdapter = new ReplyAdapter();
        mListView.setAdapter(mAdapter);
        sync();
    }

    @Override
    protected void setListeners() {
        mSendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = mInputET.getText().toString();
                // The field is cleared before the empty check, so blank input only clears the box
                // and sends nothing.
                mInputET.getEditableText().clear();
                if (!TextUtils.isEmpty(content)) {
                    mConversation.addUserReply(content);
                    sync();
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                sync();
            }
        });
    }

    private void initView(){

        mListView = (ListView) findViewById(R.id.umeng_fb_reply_list);
        mSendBtn = (Button) findViewById(R.id.umeng_fb_send);
        mInputET = (EditText) findViewById(R.id.umeng_fb_reply_content);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.umeng_fb_reply_refresh);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_1),
                getResources().getColor(R.color.refresh_2), getResources().getColor(R.color.refresh_3),
                getResources().getColor(R.color.refresh_4));
    }

    private void sync() {
        // Only the developer-reply callback stops the refresh indicator and redraws the list.
        mConversation.sync(new SyncListener() {

            @Override
            public void onSendUserReply(List<Reply> reples) {

            }

            @Override
            public void onReceiveDevReply(List<Reply> reples) {
                mSwipeRefreshLayout.setRefreshing(false);
                refreshListView();
            }
        });
        // Redraws right away so a reply just added locally shows without waiting for the sync
        // result.
        refreshListView();
    }

    private void refreshListView() {
        mAdapter.notifyDataSetChanged();
        // Scrolls to the last reply, the newest one.
        mListView.setSelection(mConversation.getReplyList().size() - 1);
    }

    class ReplyAdapter extends BaseAdapter {

        private final int VIEW_TYPE_COUNT = 2; // 适配两种样式的Item

        private final int VIEW_TYPE_USER = 0; // 用户反馈的样式

        private final int VIEW_TYPE_DEV = 1; // 开发者回复的样式

        /**
         * One formatter is reused for all rows. created_at is passed to Date as epoch
         * milliseconds.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        private Date date;

        @Override
        public int getCount() {
            return mConversation.getReplyList().size();
        }

        @Override
        public Object getItem(int position) {
            return mConversation.getReplyList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the same "dev_reply" test as getView. The list then recycles only views of the
            // matching layout, so a left-hand row is never reused for a right-hand reply.
            return "dev_reply".equals(mConversation.getReplyList().get(position).type) ? VIEW_TYPE_DEV : VIEW_TYPE_USER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            Reply reply = mConversation.getReplyList().get(position);
            // The layout is chosen only when inflating. Recycled views already match through
            // getItemViewType, so only the text fields are rebound below.
            if (convertView == null) {
                if ("dev_reply".equals(reply.type)) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.umeng_fb_list_left, null);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.umeng_fb_list_right, null);
                }
                viewHolder = new ViewHolder();
                viewHolder.replyContent = (TextView) convertView.findViewById(R.id.umeng_fb_list_content);
                viewHolder.replyDate = (TextView) convertView.findViewById(R.id.umeng_fb_list_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.replyContent.setText(reply.content);
            date = new Date(reply.created_at);
            viewHolder.replyDate.setText(sdf.format(date));
            return convertView;
        }

        class ViewHolder {

            TextView replyContent;

            TextView replyDate;
        }
    }
}
