/*
 * A frame that shows either two choice buttons or the chosen picture with a drop button. Taps are
 * only forwarded to the action listener, which does the picking. The host then calls setResult
 * with the decoded bitmap, which switches the two groups and tells the marker listener whether a
 * picture is attached.
 */
package com.youdao.ydpublish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youdao.ydpublish.R;

/**
 * Offers "take a photo" and "choose a picture"; once a picture is set, shows it with a button
 * that drops it.
 */
public class PublishImageSelector extends FrameLayout implements View.OnClickListener {
    private View mChooseGroup;
    private View mResultGroup;
    private ImageView mImage;
    private IImageSelectorActionListener mActionListener;
    private IMarkerListener mMarkerListener;

    public PublishImageSelector(Context context) {
        super(context);
        init();
    }

    public PublishImageSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PublishImageSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflating with attachToRoot true puts the layout's groups straight into this frame, so
        // the findViewById calls below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.view_publish_image_selector, this, true);
        mChooseGroup = findViewById(R.id.group_image_choose);
        mResultGroup = findViewById(R.id.group_image_result);
        mImage = (ImageView) findViewById(R.id.im_image);
        findViewById(R.id.tv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_select_photo).setOnClickListener(this);
        findViewById(R.id.tv_cancel_image).setOnClickListener(this);
    }

    public void setImageSelectorActionListener(IImageSelectorActionListener l) {
        mActionListener = l;
    }

    public void setImageMarkerListener(IMarkerListener l) {
        mMarkerListener = l;
    }

    /** Shows the picture, or the two choices when it is null. */
    public void setResult(Bitmap image) {
        mImage.setImageBitmap(image);
        // The two groups are always opposite: a bitmap hides the choices, and null hides the
        // result and clears the image view.
        mResultGroup.setVisibility(image != null ? VISIBLE : GONE);
        mChooseGroup.setVisibility(image != null ? GONE : VISIBLE);
        // The marker is optional; when one is set, it follows every result, including the null
        // that clean passes.
        if (mMarkerListener != null) {
            if (image != null) {
                mMarkerListener.show();
            } else {
                mMarkerListener.dismiss();
            }
        }
    }

    public void clean() {
        setResult(null);
    }

    @Override
    public void onClick(View v) {
        // Without an action listener, taps do nothing, because this view cannot pick or drop a
        // picture by itself.
        if (mActionListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_take_photo) {
            mActionListener.onPhotoTake();
        } else if (id == R.id.tv_select_photo) {
            mActionListener.onImageSelect();
        } else if (id == R.id.tv_cancel_image) {
            mActionListener.onImageCancel();
        }
    }
}
