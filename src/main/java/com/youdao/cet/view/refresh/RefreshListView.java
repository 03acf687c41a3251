/*
 * The footer is inflated in the constructor and stays hidden until setPullLoadEnable(true).
 * startLoadMore is the single gate, reached from footer clicks and from onScroll when the end is
 * in view. mLoading blocks repeat requests until stopLoadMore or loadDone. The view registers
 * itself as its own scroll listener.
 */
package com.youdao.cet.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.youdao.cet.R;

/**
 * ListView that loads more rows at its end: with loading enabled, reaching the footer (by
 * scrolling there when auto loading is on, or by tapping it) asks the listener for the next page
 * once, until stopLoadMore; loadDone ends loading until it is enabled again.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface ListViewRefreshListener {
        void onLoadMore();
    }

    private final View mFooterView;
    private ListViewRefreshListener mListener;
    private boolean mPullLoadEnable = false;
    private boolean mAutoLoadEnable = false;
    /**
     * mLoading is true from a request until stopLoadMore or loadDone. mDone stays true after
     * loadDone until setPullLoadEnable is called.
     */
    private boolean mLoading = false;
    private boolean mDone = false;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFooterView = LayoutInflater.from(context).inflate(R.layout.view_refresh_footer, this, false);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Passing false for isSelectable keeps the footer from acting as a list item. Taps reach
        // it only through its own click listener.
        addFooterView(mFooterView, null, false);
        mFooterView.setVisibility(GONE);
        super.setOnScrollListener(this);
    }

    public void setListViewRefreshListener(ListViewRefreshListener listener) {
        mListener = listener;
    }

    public void setAutoLoadEnable(boolean enable) {
        mAutoLoadEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // Enabling or disabling clears mDone, so a list that was finished can load again.
        mDone = false;
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopLoadMore() {
        mLoading = false;
    }

    public void loadDone() {
        mDone = true;
        mLoading = false;
        mFooterView.setVisibility(GONE);
    }

    private void startLoadMore() {
        // Returns without calling the listener while loading is disabled, after loadDone, while a
        // request is pending, or when no listener is set.
        if (!mPullLoadEnable || mDone || mLoading || mListener == null) {
            return;
        }
        mLoading = true;
        mListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the footer, so 20 rows plus footer give 21, and this fires once
        // the footer's slot is on screen. onScroll repeats while it stays there, and mLoading
        // limits this to one request.
        if (mAutoLoadEnable && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
