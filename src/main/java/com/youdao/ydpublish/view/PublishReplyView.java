/*
 * Reply composer that switches between four panels: a one-line preview of the comment, an image
 * selector, a voice recorder and the comment editor. Each show method sets the visibilities for
 * its panel, shows or hides the soft keyboard, records the display status and reports it to the
 * reply listener. The image and audio children signal having content through marker listeners,
 * which show small icons on the bar. The comment, image path and display status are saved in a
 * Bundle. On restore, the saved status is reapplied by calling the matching show method.
 */
package com.youdao.ydpublish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.ydpublish.R;
import com.youdao.ydpublish.common.PublishUtils;
import com.youdao.ydpublish.view.base.IReplyView;

import java.io.File;

public class PublishReplyView extends LinearLayout implements View.OnClickListener, IReplyView {


    /**
     * Status codes reported through onDisplayStatusChanged and saved with the view state; restore
     * acts only on these four values.
     */
    public static final int DISPLAY_STATUS_MINIMUM = 1;
    public static final int DISPLAY_STATUS_IMAGE_SELECTOR = 2;
    public static final int DISPLAY_STATUS_AUDIO_RECORDER = 3;
    public static final int DISPLAY_STATUS_COMMENT_EDITOR = 4;

    private EditText mComment;
    /**
     * Preview that mirrors the editor text while the editor is hidden; clicking it opens the
     * editor.
     */
    private TextView mCommentFake;
    private PublishAudioRecorder mAudioRecorder;
    private PublishImageSelector mImageSelector;
    private ViewGroup mCommentParent;
    private IReplyListener mReplyListener;
    private TextView mReply;
    /**
     * Last file given to setImage, kept even when it does not exist; hasContent checks exists()
     * before counting it.
     */
    private File mImageFile;
    private int mDisplayStatus = DISPLAY_STATUS_MINIMUM;
    private ImageView mImageMarker;
    private ImageView mAudioMarker;

    public PublishReplyView(Context context) {
        super(context);
        init();
    }

    public PublishReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public PublishReplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_publish_reply, this, true);
        findViewById(R.id.choose_photo).setOnClickListener(this);
        findViewById(R.id.record_voice).setOnClickListener(this);
        mCommentFake = (TextView) findViewById(R.id.tv_comment_fake);
        mCommentFake.setOnClickListener(this);
        mComment = (EditText) findViewById(R.id.edit_content);
        mAudioRecorder = (PublishAudioRecorder) findViewById(R.id.lv_record);
        mImageSelector = (PublishImageSelector) findViewById(R.id.lv_choose_image);
        mImageMarker = (ImageView) findViewById(R.id.im_new_photo);
        mAudioMarker = (ImageView) findViewById(R.id.im_new_voice);
        mCommentParent = (ViewGroup) findViewById(R.id.group_edit_content);
        mReply = (TextView) findViewById(R.id.tv_publish);
        mReply.setOnClickListener(this);
        // The children only call show or dismiss; these listeners turn those calls into the image
        // and voice icons on the button bar.
        mImageSelector.setImageMarkerListener(new IMarkerListener() {

            @Override
            public void show() {
                mImageMarker.setVisibility(View.VISIBLE);
            }

            @Override
            public void dismiss() {
                mImageMarker.setVisibility(View.GONE);
            }
        });
        mAudioRecorder.setAudioMarkerListener(new IMarkerListener() {

            @Override
            public void show() {
                mAudioMarker.setVisibility(View.VISIBLE);
            }

            @Override
            public void dismiss() {
                mAudioMarker.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void minimize() {
        // Only the minimized state changes the background, setting it to transparent.
        setBackgroundColor(getResources().getColor(R.color.transparent));
        // The preview is refreshed before it becomes visible so it shows what was typed in the
        // editor.
        updateCommentFake();
        mCommentFake.setVisibility(VISIBLE);
        mImageSelector.setVisibility(GONE);
        mAudioRecorder.setVisibility(GONE);
        mCommentParent.setVisibility(GONE);
        PublishUtils.hideSoftInputMethod(getContext(), mComment);
        mDisplayStatus = DISPLAY_STATUS_MINIMUM;
        notifyDisplayStatusChanged();
    }

    private void updateCommentFake() {
        mCommentFake.setText(mComment.getText().toString());
    }

    @Override
    public void clean() {
        mComment.setText("");
        mCommentFake.setText("");
        mAudioRecorder.clean();
        mImageSelector.clean();
        mImageFile = null;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Each button maps to one display state; the publish button only hands off to the reply
        // listener.
        if (id == R.id.choose_photo) {
            showImageSelector();
        } else if (id == R.id.record_voice) {
            showAudioRecorder();
        } else if (id == R.id.tv_comment_fake) {
            showComment();
        } else if (id == R.id.tv_publish) {
            if (mReplyListener != null) {
                mReplyListener.doReply();
            }
        }
    }

    @Override
    public void showImageSelector() {
        updateCommentFake();
        mCommentFake.setVisibility(VISIBLE);
        mImageSelector.setVisibility(VISIBLE);
        mAudioRecorder.setVisibility(GONE);
        mCommentParent.setVisibility(GONE);
        // Leaving the editor state hides the keyboard, since only showComment opens it.
        PublishUtils.hideSoftInputMethod(getContext(), mImageSelector);
        mDisplayStatus = DISPLAY_STATUS_IMAGE_SELECTOR;
        notifyDisplayStatusChanged();
    }

    private void notifyDisplayStatusChanged() {
        if (mReplyListener != null) {
            mReplyListener.onDisplayStatusChanged(mDisplayStatus);
        }
    }

    @Override
    public void showAudioRecorder() {
        updateCommentFake();
        mCommentFake.setVisibility(VISIBLE);
        mImageSelector.setVisibility(GONE);
        mAudioRecorder.setVisibility(VISIBLE);
        mCommentParent.setVisibility(GONE);
        PublishUtils.hideSoftInputMethod(getContext(), mAudioRecorder);
        mDisplayStatus = DISPLAY_STATUS_AUDIO_RECORDER;
        notifyDisplayStatusChanged();
    }

    @Override
    public void showComment() {
        // INVISIBLE rather than GONE keeps the preview's space in the layout while the editor
        // replaces it.
        mCommentFake.setVisibility(View.INVISIBLE);
        mImageSelector.setVisibility(GONE);
        mAudioRecorder.setVisibility(GONE);
        mCommentParent.setVisibility(VISIBLE);
        // Focus comes first so the soft keyboard opens for this editor.
        mComment.requestFocus();
        PublishUtils.showSoftInputMethod(getContext(), mComment);
        mDisplayStatus = DISPLAY_STATUS_COMMENT_EDITOR;
        notifyDisplayStatusChanged();
    }

    @Override
    public void setImage(File imageFile) {
        this.mImageFile = imageFile;
        // mImageFile is assigned before the check, so a missing file still replaces the previous
        // one while the selector gets a null result.
        if (mImageFile != null && imageFile.exists()) {
            // Switching to the selector comes first; the sample size is then chosen from the
            // selector's current width and height.
            showImageSelector();
            final int MAX_HEIGHT = mImageSelector.getHeight();
            final int MAX_WIDTH = mImageSelector.getWidth();
            BitmapFactory.Options option = new BitmapFactory.Options();
            // The first pass only reads the image size into outWidth and outHeight without
            // allocating pixels. The second decodes a bitmap reduced by inSampleSize, e.g. 4 turns
            // 4000x3000 into 1000x750.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), option);
            option.inSampleSize = PublishUtils.findBestSampleSize(MAX_WIDTH, MAX_HEIGHT, option.outWidth, option.outHeight);
            option.inJustDecodeBounds = false;
            Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), option);
            mImageSelector.setResult(image);
        } else {
            mImageSelector.setResult(null);
        }
    }

    @Override
    public File getImage() {
        return mImageFile;
    }

    @Override
    public File getAudio() {
        return mAudioRecorder.getAudio();
    }

    @Override
    public long getAudioLength(){
        // Milliseconds in whole-second steps from the recorder's ticker, not measured from the
        // file.
        return mAudioRecorder.getRecordLengthInMillis();
    }


    @Override
    public void setImageSelectorActionListener(IImageSelectorActionListener l) {
        mImageSelector.setImageSelectorActionListener(l);
    }

    @Override
    public void setAudioRecorderActionListener(IAudioRecorderActionListener l) {
        mAudioRecorder.setAudioRecorderActionListener(l);
    }

    @Override
    public void setAudioPlayerActionListener(IAudioPlayerActionListener l) {
        mAudioRecorder.setAudioPlayerActionListener(l);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }


    @Override
    public void setReplyListener(IReplyListener l) {
        this.mReplyListener = l;
    }

    @Override
    public String getComment() {
        return mComment.getText().toString();
    }

    @Override
    public EditText getCommentView() {
        return mComment;
    }

    @Override
    public boolean hasContent(boolean trimSpace) {
        // With trimSpace, a comment of only whitespace counts as empty.
        String comment;
        if (trimSpace) {
            comment = getComment().trim();
        } else {
            comment = getComment();
        }
        // Any one of non-empty text, an existing image file or an existing readable audio file
        // counts as content.
        return !TextUtils.isEmpty(comment) || (getImage() != null && getImage().exists()) ||
                (getAudio() != null && getAudio().exists());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Bundle data = new Bundle();
        // The image path is written only when an image is set; restore skips the image when the
        // key is absent.
        if (mImageFile != null) {
            data.putString("imageFile", mImageFile.getAbsolutePath());
        }
        data.putString("comment", getComment());
        data.putInt("display_status", mDisplayStatus);
        return data;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Null goes to super because the returned Bundle is not the base class's saved state.
        super.onRestoreInstanceState(null);
        if (state != null) {
            Bundle data = (Bundle) state;
            // An image already set wins over the saved path. setImage also switches to the image
            // selector, which the saved status below may override.
            if (mImageFile == null) {
                String imagePath = data.getString("imageFile");
                if (imagePath != null) {
                    File imageFile = new File(imagePath);
                    setImage(imageFile);
                }
            }
            String comment = data.getString("comment");
            // Editor and preview both get the text directly, so the preview is right even before a
            // show method refreshes it.
            mComment.setText(comment);
            mCommentFake.setText(comment);
            this.mDisplayStatus = data.getInt("display_status");
            // Reapplying the saved state through the show methods restores visibilities and
            // keyboard and notifies the reply listener; an unknown value leaves the views as they
            // are.
            if (DISPLAY_STATUS_MINIMUM == this.mDisplayStatus) {
                minimize();
            } else if (DISPLAY_STATUS_COMMENT_EDITOR == this.mDisplayStatus) {
                showComment();
            } else if (DISPLAY_STATUS_IMAGE_SELECTOR == this.mDisplayStatus) {
                showImageSelector();
            } else if (DISPLAY_STATUS_AUDIO_RECORDER == this.mDisplayStatus) {
                showAudioRecorder();
            }
        }
    }

    @Override
    public void setMaxRecordTime(long timeMillis) {
        mAudioRecorder.setMaxRecordTime(timeMillis);
    }

    @Override
    public int getDisplayStatus() {
        return mDisplayStatus;
    }

    @Override
    public void stopVoicePlaying() {
        mAudioRecorder.stopVoicePlaying();
    }

    @Override
    public TextView getPublishView() {
        return mReply;
    }

    /**
     * Changes only the height of the editor's existing layout params; does nothing when the editor
     * has none yet.
     */
    public void setCommentEditHeight(int h) {
        if (mComment != null) {
            LayoutParams params = (LayoutParams) mComment.getLayoutParams();
            if (params != null) {
                params.height = h;
                mComment.setLayoutParams(params);
            }
        }
    }
}
