/*
 * A TextView that shows an integer badge and refreshes its text and visibility whenever the count
 * or the limit changes.
 */
package com.youdao.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a count, as "99+" above a limit of 99; hidden while the count is 0.
 */
public class CommunityBadgeView extends TextView {

    private int mCount;
    /**
     * Until setCountLimit is called the limit is Integer.MAX_VALUE, so every count shows in full.
     */
    private int mCountLimit = Integer.MAX_VALUE;

    public CommunityBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        show();
    }

    public void setBadgeCount(int count) {
        mCount = count;
        show();
    }

    public int getBadgeCount() {
        return mCount;
    }

    public void setCountLimit(int limit) {
        mCountLimit = limit;
        show();
    }

    private void show() {
        // Example: limit 99 with count 120 shows "99+", and count 99 shows "99". A count of 0 or
        // below hides the view.
        setText(mCount > mCountLimit ? mCountLimit + "+" : String.valueOf(mCount));
        setVisibility(mCount > 0 ? VISIBLE : GONE);
    }
}
