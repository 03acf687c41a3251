/*
 * A frame that stacks an image, a centred spinner and a centred failure icon, with exactly one of
 * them visible at a time. It starts in the loading state. Callers fill the picture through
 * getImageView and then switch to the success or failure state.
 */
package com.youdao.community.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * One picture's page: a spinner while it loads, then the picture, or a broken-picture icon.
 */
public class MutilStateView extends FrameLayout {

    private final ProgressBar mLoadingView;
    private final ImageView mImageView;
    private final ImageView mFailView;

    public MutilStateView(Context context) {
        super(context);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added first, so the spinner and the icon sit above it in drawing order.
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLoadingView = new ProgressBar(context);
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mFailView = new ImageView(context);
        mFailView.setImageResource(android.R.drawable.ic_menu_report_image);
        addView(mFailView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showLoadingView();
    }

    public void showLoadingView() {
        show(mLoadingView);
    }

    public void showFailView() {
        show(mFailView);
    }

    public void showSuccessView() {
        show(mImageView);
    }

    /**
     * All three views are set on every call, so exactly one stays visible. The other two are GONE
     * and take no layout space.
     */
    private void show(View shown) {
        mLoadingView.setVisibility(shown == mLoadingView ? VISIBLE : GONE);
        mImageView.setVisibility(shown == mImageView ? VISIBLE : GONE);
        mFailView.setVisibility(shown == mFailView ? VISIBLE : GONE);
    }

    /**
     * Setting the picture here does not show it; showing it needs a separate showSuccessView call.
     */
    public ImageView getImageView() {
        return mImageView;
    }
}
