/*
 * A vertical editor that holds title and content fields plus a picture selector and an audio
 * recorder, of which the bar shows one at a time. Getters hand the host the typed text, the
 * picture file and the recording, and the listener setters pass straight through to the two
 * panels. setImage decodes the picture downsampled to the selector's current size before handing
 * it over.
 */
package com.youdao.ydpublish.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.ydpublish.R;
import com.youdao.ydpublish.common.PublishUtils;

import java.io.File;

/**
 * Editor of a new post: title, content, and a picture or voice panel opened from its bar.
 */
public class PublishPostView extends LinearLayout implements View.OnClickListener {
    private EditText mTitle;
    private EditText mContent;
    private PublishImageSelector mImageSelector;
    private PublishAudioRecorder mAudioRecorder;
    /**
     * Kept even when the file is missing; getImage checks again that the file exists on each call.
     */
    private File mImageFile;

    public PublishPostView(Context context) {
        super(context);
        init();
    }

    public PublishPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PublishPostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_publish_post, this, true);
        mTitle = (EditText) findViewById(R.id.edit_title);
        mContent = (EditText) findViewById(R.id.edit_content);
        mImageSelector = (PublishImageSelector) findViewById(R.id.lv_choose_image);
        mAudioRecorder = (PublishAudioRecorder) findViewById(R.id.lv_record);
        findViewById(R.id.choose_photo).setOnClickListener(this);
        findViewById(R.id.record_voice).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two bar buttons use this listener, so any id other than choose_photo means the
        // voice button.
        boolean photo = v.getId() == R.id.choose_photo;
        mImageSelector.setVisibility(photo ? VISIBLE : GONE);
        mAudioRecorder.setVisibility(photo ? GONE : VISIBLE);
        PublishUtils.hideSoftInputMethod(getContext(), v);
    }

    public void setMaxRecordTime(long timeMillis) {
        mAudioRecorder.setMaxRecordTime(timeMillis);
    }

    public void setAudioRecorderActionListener(IAudioRecorderActionListener l) {
        mAudioRecorder.setAudioRecorderActionListener(l);
    }

    public void setImageSelectorActionListener(IImageSelectorActionListener l) {
        mImageSelector.setImageSelectorActionListener(l);
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public TextView getContentView() {
        return mContent;
    }

    /** Shows the picture in the picture panel; null or a missing file clears it. */
    public void setImage(File imageFile) {
        mImageFile = imageFile;
        if (imageFile != null && imageFile.exists()) {
            mImageSelector.setVisibility(VISIBLE);
            mAudioRecorder.setVisibility(GONE);
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call reads only the picture's size into outWidth
            // and outHeight, without building a bitmap.
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), option);
            // For example, a 1600x1200 picture and a 400x300 selector give a ratio of 4, so every
            // fourth pixel is kept. If the selector has not been laid out yet, its width is 0 and
            // the picture is decoded at full size.
            option.inSampleSize = PublishUtils.findBestSampleSize(mImageSelector.getWidth(),
                    mImageSelector.getHeight(), option.outWidth, option.outHeight);
            option.inJustDecodeBounds = false;
            // decodeFile returns null for an unreadable file, and setResult then shows the two
            // choices again.
            mImageSelector.setResult(BitmapFactory.decodeFile(imageFile.getAbsolutePath(), option));
        } else {
            mImageSelector.setResult(null);
        }
    }

    /** The picture set, if its file still exists. */
    public File getImage() {
        return mImageFile != null && mImageFile.exists() ? mImageFile : null;
    }

    public File getAudio() {
        return mAudioRecorder.getAudio();
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    public String getContent() {
        return mContent.getText().toString();
    }

    /** Milliseconds. */
    public long getAudioLength() {
        return mAudioRecorder.getRecordLengthInMillis();
    }
}
