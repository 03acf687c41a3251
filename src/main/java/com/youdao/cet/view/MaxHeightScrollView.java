/*
 * Caps the measured height: the parent's height size is lowered to the dimen when larger or when
 * the parent sets no limit, and the content is always measured with AT_MOST below that size.
 */
package com.youdao.cet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.youdao.cet.R;

/**
 * ScrollView that grows with its content up to R.dimen.max_scroll_height, then scrolls.
 */
public class MaxHeightScrollView extends ScrollView {

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.max_scroll_height);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // With a 300 px cap: EXACTLY 500 gives 300, AT_MOST 200 gives 200, UNSPECIFIED gives 300.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight) {
            size = maxHeight;
        }
        // AT_MOST even for an EXACTLY spec, so the view may end up shorter than the parent asked.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST));
    }
}
