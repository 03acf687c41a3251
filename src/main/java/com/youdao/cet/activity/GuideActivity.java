/*
 * Shows intro pages that are declared as the ViewPager's own children, with an icon indicator
 * below them. The adapter returns those existing children instead of creating pages. A drag that
 * tries to go beyond the last page records that the guide was seen and opens either the main
 * screen or the CET chooser, depending on whether a CET choice is saved.
 */
package com.youdao.cet.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseBindingActivity;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.databinding.ActivityGuideBinding;
import com.youdao.cet.env.Env;
import com.youdao.cet.view.indicator.IconPagerAdapter;
import com.youdao.tools.PreferenceUtil;

public class GuideActivity extends BaseBindingActivity {
    private ActivityGuideBinding mBinding;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mBinding = (ActivityGuideBinding) binding;
        // Setting the offscreen limit to the child count keeps every page attached.
        mBinding.viewPager.setOffscreenPageLimit(mBinding.viewPager.getChildCount());
        mBinding.viewPager.setAdapter(new GuidePagerAdapter());
        mBinding.indicatorGuide.setViewPager(mBinding.viewPager);
    }

    @Override
    protected void setListeners() {
        mBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The page at index 1 is treated as the last page.
            private final int LAST_ITEM_INDEX = 1;
            private boolean lastPage = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This fires when a drag began on the last page and the scroll settles at position
                // 1 with zero pixel offset, i.e. the user tried to swipe past it. The flag is
                // cleared first so navigation happens only once.
                if (position == LAST_ITEM_INDEX && lastPage && positionOffsetPixels == 0) {
                    lastPage = false;
                    startActivity();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING; any other state or page clears the
                // flag.
                if (mBinding.viewPager.getCurrentItem() == LAST_ITEM_INDEX && state == 1) {
                    lastPage = true;
                } else {
                    lastPage = false;
                }
            }
        });
    }

    private void startActivity() {
        // Records that the first open is done and stores the current app version from Env.
        PreferenceUtil.putBoolean("first_open_app", false);
        PreferenceUtil.putString("last_guide_version", Env.agent().version());
        if (PreferenceUtil.contains("pref_cet_chose")) {
            IntentManager.startMainActivity(this);
        } else {
            IntentManager.startCETChooseActivity(this);
        }
        finish();
    }

    class GuidePagerAdapter extends PagerAdapter implements IconPagerAdapter {

        /**
         * Returns the child already in the pager rather than inflating a page; isViewFromObject
         * then matches by identity.
         */
        @Override
        public Object instantiateItem(View collection, int position) {
            return mBinding.viewPager.getChildAt(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mBinding.viewPager.getChildCount();
        }

        @Override
        public int getIconResId(int index) {
            // Every indicator icon uses the same selector.
            return R.drawable.guide_indicator_selector;
        }

    }

}
