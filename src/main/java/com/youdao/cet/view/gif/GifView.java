/*
 * setGifImage stops playback and starts a new decoder thread on the raw resource. parseOk is
 * called on that thread, and for the first frame it posts to the main thread to show it. playGif
 * schedules mNextFrame on the main-looper Handler, which walks the decoder's frame list and
 * reposts itself after each frame's delay. Hiding or detaching the view sets mPlaying false and
 * removes the pending runnable.
 */
package com.youdao.cet.view.gif;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a GIF resource: setGifImage decodes it (GifDecoder) and shows its first frame, playGif
 * loops through the frames with their delays while the view is visible.
 */
public class GifView extends ImageView implements GifAction {

    /**
     * The main looper makes every frame change run on the UI thread, even though parseOk arrives
     * on the decoder thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GifDecoder mDecoder;
    private GifFrame mCurrent;
    private boolean mPlaying;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying || mDecoder == null) {
                return;
            }
            // A null mCurrent starts from the first frame. next returns null while the following
            // frame is still being decoded, and wraps to the first frame once decoding is done.
            GifFrame frame = mCurrent == null ? mDecoder.getFrame() : mDecoder.next(mCurrent);
            if (frame == null) {
                // Not decoded yet: look again shortly.
                mHandler.postDelayed(this, 50);
                return;
            }
            mCurrent = frame;
            setImageBitmap(frame.image);
            mHandler.postDelayed(this, frame.delay);
        }
    };

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGifImage(int resId) {
        stopGif();
        // Clearing mCurrent lets the posted first-frame runnable show the new image, and makes
        // playback start from the new first frame.
        mCurrent = null;
        mDecoder = new GifDecoder(getResources().openRawResource(resId), this);
        mDecoder.start();
    }

    public void playGif() {
        mPlaying = true;
        // Removing the callback first keeps one pending runnable even if playGif is called twice.
        mHandler.removeCallbacks(mNextFrame);
        mHandler.post(mNextFrame);
    }

    private void stopGif() {
        mPlaying = false;
        mHandler.removeCallbacks(mNextFrame);
    }

    @Override
    public void parseOk(boolean parseStatus, final int frameIndex) {
        // Show the first frame as soon as it is there, even before playing.
        if (parseStatus && frameIndex == 1) {
            // The captured decoder is compared on the main thread, so a callback from a decoder
            // already replaced by another setGifImage is ignored.
            final GifDecoder decoder = mDecoder;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (decoder == mDecoder && mCurrent == null && decoder.getFrame() != null) {
                        setImageBitmap(decoder.getFrame().image);
                    }
                }
            });
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            stopGif();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopGif();
        super.onDetachedFromWindow();
    }
}
