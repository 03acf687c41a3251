/*
 * setViewPager registers the indicator as the pager's page-change listener and rebuilds the icons
 * through notifyDataSetChanged. setCurrentItem both moves the pager and marks the matching child
 * selected. Page events from the pager go on to the listener given to setOnPageChangeListener,
 * after onPageSelected has updated the selection. mSelectedIndex keeps the selection across
 * rebuilds. A pager must be bound before setCurrentItem or notifyDataSetChanged is called.
 */
package com.youdao.cet.view.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icons, one per page of the bound ViewPager, taken from its IconPagerAdapter. The icon
 * of the current page is shown selected.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedIndex;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again skips the listener swap but still rebuilds the icons.
        if (mViewPager != view) {
            if (mViewPager != null) {
                mViewPager.removeOnPageChangeListener(this);
            }
            // An adapter is required because notifyDataSetChanged reads the page count and icons
            // from it.
            if (view.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }
            mViewPager = view;
            view.addOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // Icon i is selected only when i equals item. The pager is moved as well, so calls from
        // code and from onPageSelected keep both in step.
        mSelectedIndex = item;
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // The cast requires the adapter to implement IconPagerAdapter, or it throws
        // ClassCastException.
        IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
        int count = iconAdapter.getCount();
        // 4 dp converted to pixels, so density 2 gives 8 px on each side of every icon.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(iconAdapter.getIconResId(i));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(view, params);
        }
        // The selection is clamped to the new count: 5 with 3 pages becomes 2. With 0 pages it
        // becomes -1, and setCurrentItem is skipped.
        if (mSelectedIndex >= count) {
            mSelectedIndex = count - 1;
        }
        if (count > 0) {
            setCurrentItem(mSelectedIndex);
        }
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The selection is updated before the outer listener hears of the page.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
