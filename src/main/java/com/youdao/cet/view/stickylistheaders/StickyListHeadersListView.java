/*
 * A plain ListView and a header holder are stacked in a FrameLayout, with the holder drawn over
 * the top of the list. setAdapter wraps the given adapter in WrapperAdapter, which builds each row
 * as a vertical LinearLayout of header and item and shows the header only where startsGroup is
 * true. The internal scroll listener refreshes the pinned header from the first visible position,
 * then passes the event to the listener given to setOnScrollListener. Data-change notices from the
 * given adapter are relayed through the wrapper to the list.
 */
package com.youdao.cet.view.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list whose rows are grouped under headers from a StickyListHeadersAdapter: each group's first
 * row carries its header, and the header of the top visible row stays pinned above the list.
 * Positions given to the listeners are the adapter's own positions.
 */
public class StickyListHeadersListView extends FrameLayout {

    /**
     * The list is added first and the holder second, so the holder is drawn above the list.
     */
    private final ListView mList;
    private final FrameLayout mHeaderHolder;
    private StickyListHeadersAdapter mAdapter;
    private AbsListView.OnScrollListener mOnScrollListener;
    private View mStickyHeader;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context);
        mList.setId(android.R.id.list);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHeaderHolder = new FrameLayout(context);
        // WRAP_CONTENT height makes the holder cover only as much of the list's top as the header
        // needs.
        addView(mHeaderHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // This listener is set once here. setOnScrollListener only stores the outer listener, so
        // the pinned header keeps updating whichever listener is set.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateStickyHeader(firstVisibleItem);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        // The WrapperAdapter constructor registers an observer on mAdapter, so mAdapter must be
        // assigned first.
        mList.setAdapter(new WrapperAdapter());
        // Updating at once shows the header before any scroll happens.
        updateStickyHeader(mList.getFirstVisiblePosition());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    private void updateStickyHeader(int position) {
        // A null adapter, an empty list or a position outside the list hides the holder.
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            mHeaderHolder.setVisibility(GONE);
            return;
        }
        // The current pinned view is passed back for reuse, and the holder is rebuilt only when
        // the adapter returns a different view.
        View header = mAdapter.getHeaderView(position, mStickyHeader, mHeaderHolder);
        if (header != mStickyHeader) {
            mHeaderHolder.removeAllViews();
            mHeaderHolder.addView(header);
            mStickyHeader = header;
        }
        mHeaderHolder.setVisibility(VISIBLE);
    }

    private boolean startsGroup(int position) {
        // Rows are grouped by comparing each row's header id with the previous row's, so ids 1, 1,
        // 2 start groups at rows 0 and 2.
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    /** Each row: the group's header (first row of a group only) above the adapter's row view. */
    private class WrapperAdapter extends BaseAdapter {

        WrapperAdapter() {
            // The relay lets the list refresh whenever the caller notifies its own adapter.
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            View oldHeader = null;
            View oldItem = null;
            // Recycled rows were built by this method, so child 0 is the old header and child 1
            // the old item, which are handed back to the adapter for reuse.
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
                oldHeader = row.getChildAt(0);
                oldItem = row.getChildAt(1);
                // The children are removed first so the views the adapter returns, possibly the
                // same objects, can be added without already having a parent.
                row.removeAllViews();
            } else {
                row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.VERTICAL);
            }
            View header = mAdapter.getHeaderView(position, oldHeader, row);
            // Every row keeps a header, set to GONE inside a group, so recycled rows all share the
            // same two-child shape.
            header.setVisibility(startsGroup(position) ? VISIBLE : GONE);
            row.addView(header);
            row.addView(mAdapter.getView(position, oldItem, row));
            return row;
        }
    }
}
