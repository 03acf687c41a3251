/*
 * Runs an auto-advancing image banner: setData builds one network image page per item, and tapping
 * a page logs an analytics event and opens a screen chosen by the item's template. A single-thread
 * scheduler started in the constructor bumps currentItem on a background thread and posts to
 * handler, which moves the ViewPager on the thread that created the view. MyPageChangeListener
 * writes the selected page back into currentItem, so swipes and timed slides share one position.
 * When a drag ends at either edge, it wraps the pager to the other end. The root view claims every
 * touch gesture it receives.
 */
package com.youdao.cet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.model.MainInfoItem;
import com.youdao.cet.view.indicator.IconPageIndicator;
import com.youdao.cet.view.indicator.IconPagerAdapter;
import com.youdao.device.YDDevice;
import com.youdao.ydimage.YDNetworkImageView;
import com.youdao.ydinternet.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerSlideView extends FrameLayout {

    private IconPageIndicator indicator;
    private ViewPager viewPager;
    private List<ImageView> imageViewsList;

    private ScheduledExecutorService scheduledExecutorService;
    private int currentItem = 0;
    /**
     * Created without a looper, so it runs on the thread that constructs the view. The message
     * carries nothing, and the handler just reads currentItem.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentItem, true);
        }
    };

    private static final boolean isAutoPlay = true;
    /**
     * Period, in seconds, between automatic slides.
     */
    private static final int TIME_INTERVAL = 4;

    public BannerSlideView(Context context) {
        this(context, null);
    }

    public BannerSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public BannerSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        // Auto-sliding starts before any data exists, and the task returns early until setData has
        // set up the pager.
        startPlay();
    }

    private void startPlay() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first slide comes 5 seconds after construction, then one every TIME_INTERVAL
        // seconds, for example at 5, 9 and 13 seconds.
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 5, TIME_INTERVAL,
                TimeUnit.SECONDS);
    }

    /**
     * Slides stop for good on this view, because startPlay is private and only the constructor
     * calls it.
     */
    public void stopPlay() {
        scheduledExecutorService.shutdown();
    }

    public void setData(List<MainInfoItem> infos) {
        // Old pages are dropped, and all pages are rebuilt from the new list on every call.
        imageViewsList.clear();
        for (int i = 0; i < infos.size(); i++) {
            final MainInfoItem info = infos.get(i);

            YDNetworkImageView view = (YDNetworkImageView) View.inflate(getContext(), R.layout.view_banner_slide_item, null);
            // The image URL is requested for the device's screen width in pixels.
            view.setImageUrl(info.getImgUrl(YDDevice
                    .getDefaultDisplayMetrics(getContext()).widthPixels),
                    VolleyManager.getInstance().getImageLoader());
            imageViewsList.add(view);
            // A copy of the loop index is captured so the listener reports this page's own 1-based
            // position.
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<>();
                    map.put("position", String.valueOf(index + 1));
                    map.put("url", info.getPostId() + info.getClickUrl());
                    MobclickAgent.onEvent(getContext(), "CommunityHeadCardClick", map);
                    // A missing template is written back into the item as outLink, so later taps
                    // on it also open the click URL in a web view.
                    if (TextUtils.isEmpty(info.getTemplate())){
                        info.setTemplate("outLink");
                    }
                    switch (info.getTemplate()){
                        case "post":
                            IntentManager.startCommunityActivity(getContext(), info.getPostId());
                            break;
                        case "outLink":
                            IntentManager.startWebviewActivity(getContext(), "", info.getClickUrl());
                            break;
                        case "channel":
                            IntentManager.startCommunityChannelDetailActivity(getContext(), info.getChannelId());
                            break;
                        default:
                            IntentManager.startWebviewActivity(getContext(), "", info.getClickUrl());
                            break;
                    }
                }
            });
        }
        // 设置一个监听器，当ViewPager中的页面改变时调用
        if (viewPager == null) {
            // The pager and indicator are looked up and wired only on the first call. Later calls
            // just refresh the adapter, and because getItemPosition returns POSITION_NONE, every
            // page is destroyed and rebuilt.
            viewPager = (ViewPager) findViewById(R.id.viewPager);

            // Keeps up to three pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setFocusable(true);
            viewPager.setAdapter(new MyPagerAdapter());

            MyPageChangeListener listener = new MyPageChangeListener();
            indicator = (IconPageIndicator) findViewById(R.id.indicator);
            indicator.setOnPageChangeListener(listener);
        } else {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        // Runs on every call, so the indicator is bound to the pager both after the first setup
        // and after each refresh.
        indicator.setViewPager(viewPager);

    }

    // 初始化相关Data
    private void init(Context context) {
        imageViewsList = new ArrayList<>();

        LayoutInflater.from(context).inflate(R.layout.view_banner_slide, this, true);

    }

    /**
     * 轮播切换任务
     *
     */
    private class SlideShowTask implements Runnable {

        @Override
        public void run() {
            // 数据未设置或为空时跳过，避免异常终止定时任务
            int size = imageViewsList.size();
            if (viewPager == null || size == 0) {
                return;
            }
            synchronized (viewPager) {
                // Wraps to the first page after the last; with 3 images, page 2 becomes 0.
                currentItem = (currentItem + 1) % size;
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    /**
     * 当ViewPager中页面的状态发生改变时调用
     *
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Shadows the outer constant. Here it records whether the pager entered settling (state 2)
         * since the last drag began (state 1).
         */
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case 1:// 手势滑动中
                    isAutoPlay = false;
                    break;
                case 2:// 界面切换中
                    isAutoPlay = true;
                    break;
                // Reaching idle with the flag false means a drag ended without a settling phase.
                // If that happens on the last page, the pager wraps to page 0; on page 0, it wraps
                // to the last page.
                case 0:// 滑动结束，即切换完毕或者加载完毕
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount()
                            - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0, true);
                    } else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(
                                viewPager.getAdapter().getCount() - 1, true);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int pos, float posOffset, int posOffsetPix) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Keeps the timer's position in step with manual swipes, so the next timed slide
            // continues from the page the user chose.
            currentItem = pos;
        }

    }

    private class MyPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }


        /**
         * Pages are the prebuilt ImageViews themselves, which is why isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(imageViewsList.get(position));

            return imageViewsList.get(position);
        }

        @Override
        public int getCount() {
            return imageViewsList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Every page uses the same selector drawable for its indicator icon.
         */
        @Override
        public int getIconResId(int index) {
            return R.drawable.indicator_selector;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    private void destoryBitmaps() {
        for (int i = 0; i < imageViewsList.size(); i++) {
            ImageView imageView = imageViewsList.get(i);
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
    }

    /**
     * Children still receive the event, but returning true makes the parent keep sending the rest
     * of the gesture here even if no child handled it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return true;
    }
}
