/*
 * Lists the video lessons with title and lecturer. A tap opens PlayerActivity with the tapped
 * lesson. The list comes from setmData and is drawn in onBindViewHolder.
 */
package com.youdao.cet.adapter.xuetang;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.xuetang.PlayerActivity;
import com.youdao.cet.annotation.Injector;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.model.xuetang.CetVideosItem;

import java.util.List;

/**
 * The video lessons; a tap plays the lesson.
 */
public class VideoLessonListAdapter extends RecyclerView.Adapter<VideoLessonListAdapter.ViewHolder> {

    private List<CetVideosItem> mData;

    /**
     * Only replaces the list; the rows are redrawn when the caller notifies the adapter.
     */
    public void setmData(List<CetVideosItem> data) {
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_lesson_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is final, so the click listener set in this bind opens this row's lesson even
        // after the holder is reused and rebound.
        final CetVideosItem item = mData.get(position);
        holder.title.setText(item.getTitle());
        holder.teacher.setText("主讲: " + item.getTeacher());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PlayerActivity.class);
                // PlayerActivity reads the lesson under the key video_lesson_item.
                intent.putExtra("video_lesson_item", item);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list not yet set shows no rows.
        return mData == null ? 0 : mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.tv_video_title)
        TextView title;
        @ViewId(R.id.tv_video_teacher)
        TextView teacher;

        ViewHolder(View itemView) {
            super(itemView);
            // Injector fills the title and teacher fields from this row's views once per holder.
            Injector.inject(this, itemView);
        }
    }
}
