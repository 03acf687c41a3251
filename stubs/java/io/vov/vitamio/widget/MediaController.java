/*
 * Stand-in for Vitamio's io.vov.vitamio.widget.MediaController (not served by any registry), with
 * the members PlayerView calls, including those of its fork (setMainHandler,
 * setOnScreenOrientationButtonClick, rotateFinish, setIsLive, setShowShrinkBtn, setmDragging,
 * showProgressAS, setShowController): a bar of play/pause, position, seek bar and full-screen
 * button shown in a PopupWindow over the bottom of the video view.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youdao.ydplayer.Interface.PlayerInterface;

import io.vov.vitamio.R;
import io.vov.vitamio.utils.StringUtils;

/**
 * The bar is shown only while the anchor is attached to a window. Each show restarts a
 * three-second hide timer and, while shown, the position is refreshed every 500 ms. Shown, hidden,
 * paused and playing are reported to the main handler as messages 11, 10, 15 and 16. The seek bar
 * runs from 0 to 1000, and its progress is scaled to and from the video's duration.
 */
public class MediaController extends FrameLayout {
    private static final int SHOW_TIMEOUT = 3000;
    private static final int PROGRESS_INTERVAL = 500;
    private static final int SEEK_MAX = 1000;
    /**
     * Main handler messages: 10 hidden, 11 shown, 15 paused (play icon), 16 playing (pause icon).
     */
    private static final int MSG_HIDDEN = 10;
    private static final int MSG_SHOWN = 11;
    private static final int MSG_PAUSED = 15;
    private static final int MSG_PLAYING = 16;

    private final Handler handler = new Handler();
    private final PopupWindow window;
    private final ImageButton pauseButton;
    private final TextView positionText;
    private final SeekBar seekBar;
    private final ImageButton screenButton;
    private View anchor;
    private VideoView videoView;
    private Handler mainHandler;
    private PlayerInterface.OnScreenOrientationButtonClick onScreenOrientationButtonClick;
    private boolean showing = false;
    private boolean dragging = false;
    private boolean showController = true;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!dragging && videoView != null) {
                setProgress(videoView.getCurrentPosition());
            }
            if (showing) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public MediaController(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        pauseButton = new ImageButton(context);
        pauseButton.setBackgroundColor(Color.TRANSPARENT);
        positionText = new TextView(context);
        positionText.setTextColor(Color.WHITE);
        seekBar = new SeekBar(context);
        seekBar.setMax(SEEK_MAX);
        screenButton = new ImageButton(context);
        screenButton.setBackgroundColor(Color.TRANSPARENT);
        screenButton.setImageResource(R.drawable.video_fullscreen);
        bar.addView(pauseButton);
        bar.addView(positionText);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(screenButton);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        window = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                    sendToMain(MSG_PAUSED);
                } else {
                    videoView.start();
                    sendToMain(MSG_PLAYING);
                }
                show();
            }
        });
        screenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onScreenOrientationButtonClick != null) {
                    onScreenOrientationButtonClick.onScreenOrientationClicked();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && videoView != null) {
                    positionText.setText(StringUtils.generateTime(videoView.getDuration() * progress / SEEK_MAX));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (videoView != null) {
                    videoView.seekTo(videoView.getDuration() * bar.getProgress() / SEEK_MAX);
                }
                show();
            }
        });
    }

    void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public void setAnchorView(View view) {
        anchor = view;
    }

    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    private void sendToMain(int what) {
        if (mainHandler != null) {
            mainHandler.sendEmptyMessage(what);
        }
    }

    public void setOnScreenOrientationButtonClick(PlayerInterface.OnScreenOrientationButtonClick listener) {
        onScreenOrientationButtonClick = listener;
    }

    /**
     * Called once the player has been laid out for the new orientation; the button then offers
     * the other one.
     */
    public void rotateFinish(boolean portrait) {
        screenButton.setImageResource(portrait ? R.drawable.video_fullscreen : R.drawable.video_shrink);
    }

    /**
     * A live stream has no position to seek to.
     */
    public void setIsLive(boolean isLive) {
        int visibility = isLive ? GONE : VISIBLE;
        seekBar.setVisibility(visibility);
        positionText.setVisibility(visibility);
    }

    public void setShowShrinkBtn(boolean show) {
        screenButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowController(boolean showController) {
        this.showController = showController;
        if (!showController) {
            hide();
        }
    }

    /**
     * While a drag elsewhere sets the position, the bar stops following the player.
     */
    public void setmDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * Shows the bar at a position that a drag is moving to.
     */
    public void showProgressAS(long position) {
        show();
        setProgress(position);
    }

    private void setProgress(long position) {
        long duration = videoView != null ? videoView.getDuration() : 0;
        if (duration > 0) {
            seekBar.setProgress((int) (position * SEEK_MAX / duration));
        }
        positionText.setText(StringUtils.generateTime(position));
    }

    void toggle() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Shows the bar over the bottom of the anchor for three seconds, its button offering to pause
     * or to play as the video stands.
     */
    public void show() {
        if (!showController || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        pauseButton.setImageResource(videoView != null && videoView.isPlaying()
                ? R.drawable.video_pause_big : R.drawable.video_play_big);
        if (!showing) {
            measure(MeasureSpec.makeMeasureSpec(anchor.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            window.setWidth(anchor.getWidth());
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0],
                    location[1] + anchor.getHeight() - getMeasuredHeight());
            showing = true;
            sendToMain(MSG_SHOWN);
            handler.post(progressRunnable);
        }
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, SHOW_TIMEOUT);
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        if (showing) {
            window.dismiss();
            showing = false;
            sendToMain(MSG_HIDDEN);
        }
    }
}
