/*
 * Lists the videos of the lesson being played and reports taps by position. The caller supplies
 * the list through setmData and the click listener through the constructor. Each bind draws the
 * title, maps the status code to a playing or paused label, and shows the new mark when the item
 * is new.
 */
package com.youdao.cet.adapter.xuetang;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.annotation.Injector;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.model.xuetang.VideoUrlStatusItem;
import com.youdao.cet.utils.RecyclerVewOnclickListener;

import java.util.ArrayList;

/**
 * The videos of the lesson being played. The row's status reads 1 playing, 2 paused, 0 neither; a
 * tap hands the position to the listener.
 */
public class PlayerActivityLessonAdapter extends RecyclerView.Adapter<PlayerActivityLessonAdapter.ViewHolder> {

    /**
     * Receives the context and the adapter position of each tapped row.
     */
    private final RecyclerVewOnclickListener mListener;
    private ArrayList<VideoUrlStatusItem> mData;

    public PlayerActivityLessonAdapter(RecyclerVewOnclickListener listener) {
        mListener = listener;
    }

    /**
     * Only replaces the list; the rows are redrawn when the caller notifies the adapter.
     */
    public void setmData(ArrayList<VideoUrlStatusItem> data) {
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_player_lesson_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoUrlStatusItem item = mData.get(position);
        holder.title.setText(item.getTitle());
        // Status 1 shows the playing label, 2 the paused label, and any other value, such as 0,
        // leaves it empty.
        if (item.getStatus() == 1) {
            holder.status.setText(R.string.video_playing);
        } else if (item.getStatus() == 2) {
            holder.status.setText(R.string.video_paused);
        } else {
            holder.status.setText("");
        }
        holder.newMark.setVisibility(item.isNewVideo() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than taken from the bind, so it
                // stays right after rows move without a rebind.
                mListener.onClick(v.getContext(), holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list not yet set shows no rows.
        return mData == null ? 0 : mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.tv_lesson_title)
        TextView title;
        @ViewId(R.id.tv_lesson_status)
        TextView status;
        @ViewId(R.id.tv_lesson_new)
        TextView newMark;

        ViewHolder(View itemView) {
            super(itemView);
            // Injector fills the @ViewId fields from this row's views once per holder, and
            // rebinding reuses them.
            Injector.inject(this, itemView);
        }
    }
}
