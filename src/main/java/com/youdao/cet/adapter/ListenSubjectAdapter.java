/*
 * Lists listening subjects as rows showing a title and a progress count, and sends a row tap
 * either to a download prompt or into training. getView fills each row from a SubjectItem and
 * attaches a click listener. The listener builds the local path of the subject's ".suf" file from
 * the constructor's type and the item id. A missing file brings up the hosting activity's download
 * dialog; otherwise a finished subject opens the training guide and an unfinished one opens
 * training.
 */
package com.youdao.cet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.ListenSubjectActivity;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.common.constant.Consts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.model.SubjectItem;

import java.io.File;
import java.util.List;

public class ListenSubjectAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private List<SubjectItem> mList;
    /**
     * Selects the storage directory and is also passed on to the training screens.
     */
    private int type;

    public ListenSubjectAdapter(BaseActivity activity, int type, List<SubjectItem> list) {
        this.mContext = activity;
        this.type = type;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated only when no recycled row is offered; later calls reuse the holder kept in
            // the view's tag instead of looking the views up again.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_listen_subject, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.progressView = (TextView) convertView.findViewById(R.id.tv_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SubjectItem item = mList.get(position);
        holder.titleView.setText(item.getTitle());
        // A subject counts as finished when progress equals count, e.g. 10 of 10 shows "10/10" in
        // green, while 7 of 10 stays light gray.
        if (item.getProgress() == item.getCount()) {
            holder.progressView.setTextColor(mContext.getResources().getColor(R.color.bg_green));
        } else {
            holder.progressView.setTextColor(mContext.getResources().getColor(R.color.text_light_gray));
        }
        holder.progressView.setText(item.getProgress() + "/" + item.getCount());
        // Each bind replaces the previous listener, so a recycled row always acts on the item it
        // now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file;
                String savePath;
                // type 0 is CET4, anything else CET6
                if (type == 0) {
                    savePath = Consts.CET4_FILE_PATH;
                    file = new File(Consts.CET4_FILE_PATH + item.getId() + ".suf");
                } else {
                    savePath = Consts.CET6_FILE_PATH;
                    file = new File(Consts.CET6_FILE_PATH + item.getId() + ".suf");
                }
                // The download dialog is reached by casting the context to ListenSubjectActivity,
                // so this adapter must be hosted there; it receives the same directory that the
                // next tap checks.
                if ((file == null) || !file.exists()) {
                    ((ListenSubjectActivity) mContext).showDownLoadDialog(mContext, savePath, item);
                } else {
                    // Uses the same finished test as the progress color, so a green row leads to
                    // the guide screen.
                    if (item.getProgress() == item.getCount()) {
                        IntentManager.startTrainGuideActivity(mContext, type, item);
                    } else {
                        IntentManager.startTrainActivity(mContext, type, item);
                    }
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView progressView;
    }
}
