// Stand-in for aspsine SwipeToLoadLayout (com.aspsine.swipetoloadlayout, not served by any
// registry): a layout around its target child (the one with id swipe_target, else the first).
// Pulling the target down past its top, when refresh is enabled, shows the refresh indicator and
// calls the OnRefreshListener; pulling it up past its bottom, when load-more is enabled, shows the
// load-more indicator and calls the OnLoadMoreListener. setRefreshing/setLoadingMore only show or
// hide the indicators.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeToLoadLayout extends FrameLayout {
    private final int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final int mTriggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
    private ProgressBar mRefreshIndicator;
    private ProgressBar mLoadMoreIndicator;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private float mDownY;

    public SwipeToLoadLayout(Context context) {
        super(context);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This stub adds its own ProgressBar indicators. The aspsine layout instead uses its
        // children with ids swipe_refresh_header and swipe_load_more_footer as header and footer.
        mRefreshIndicator = addIndicator(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mLoadMoreIndicator = addIndicator(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar addIndicator(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    private View getTarget() {
        View target = findViewById(getResources().getIdentifier("swipe_target", "id", getContext().getPackageName()));
        return target != null ? target : getChildAt(0);
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * Unlike the aspsine layout, which returns without effect when refresh is disabled, this stub
     * shows or hides the indicator whatever setRefreshEnabled set.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshIndicator.setVisibility(refreshing ? VISIBLE : GONE);
    }

    /**
     * As with setRefreshing, this ignores whether load-more is enabled, where the aspsine layout
     * returns without effect when it is disabled.
     */
    public void setLoadingMore(boolean loadingMore) {
        mLoadMoreIndicator.setVisibility(loadingMore ? VISIBLE : GONE);
    }

    private boolean busy() {
        return mRefreshIndicator.getVisibility() == VISIBLE || mLoadMoreIndicator.getVisibility() == VISIBLE;
    }

    private boolean canPullDown() {
        return mRefreshEnabled && !busy() && !getTarget().canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return mLoadMoreEnabled && !busy() && !getTarget().canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            return (dy > mTouchSlop && canPullDown()) || (dy < -mTouchSlop && canPullUp());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - mDownY;
            if (dy > mTriggerDistance && canPullDown()) {
                setRefreshing(true);
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                }
            } else if (dy < -mTriggerDistance && canPullUp()) {
                setLoadingMore(true);
                if (mLoadMoreListener != null) {
                    mLoadMoreListener.onLoadMore();
                }
            }
        }
        return true;
    }
}
