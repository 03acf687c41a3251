/*
 * Stand-in for Vitamio's io.vov.vitamio.widget.VideoView (not served by any registry), with the
 * members PlayerView calls, including those of its fork (getmMediaPlayer, setMainHandler,
 * setHasChangedProgress): a SurfaceView that plays through android.media.MediaPlayer.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.util.Map;

/**
 * A start or seek asked for before preparation is held in playWhenPrepared and seekWhenPrepared,
 * then applied in the prepared callback. stopPlayback releases the player and clears those flags,
 * so each setVideoURI begins with a new player. Buffering info from the Android player drives the
 * indicator's visibility. The prepared flag keeps position, duration and isPlaying from reaching a
 * player that is not ready.
 */
public class VideoView extends SurfaceView {
    private static final int VIDEO_LAYOUT_ZOOM = 3;
    /**
     * Main handler message: playback ended, show the play icon.
     */
    private static final int MSG_SHOW_PLAY_ICON = 15;

    private MediaPlayer mediaPlayer;
    private MediaController mediaController;
    private View bufferingIndicator;
    private Handler mainHandler;
    private boolean surfaceReady = false;
    private boolean prepared = false;
    private boolean playWhenPrepared = false;
    private boolean buffering = false;
    private boolean hasChangedProgress = false;
    private long seekWhenPrepared = -1;
    private int videoLayout = -1;
    private float aspectRatio = 0;

    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (mediaPlayer != null) {
                    player().setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (mediaPlayer != null) {
                    player().setDisplay(null);
                }
            }
        });
    }

    private android.media.MediaPlayer player() {
        return mediaPlayer.getAndroidPlayer();
    }

    /**
     * Opens the address and plays it as soon as it is prepared; the buffering indicator shows
     * until then.
     */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        stopPlayback();
        mediaPlayer = new MediaPlayer();
        android.media.MediaPlayer player = player();
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                prepared = true;
                setBuffering(false);
                if (seekWhenPrepared >= 0) {
                    mp.seekTo((int) seekWhenPrepared);
                    seekWhenPrepared = -1;
                }
                if (playWhenPrepared) {
                    mp.start();
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mediaPlayer);
                }
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                playWhenPrepared = false;
                setBuffering(false);
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(MSG_SHOW_PLAY_ICON);
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mediaPlayer);
                }
            }
        });
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(mediaPlayer, percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                if (mediaController != null) {
                    mediaController.setmDragging(false);
                }
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(mediaPlayer);
                }
            }
        });
        player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setBuffering(true);
                } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setBuffering(false);
                }
                return false;
            }
        });
        try {
            player.setDataSource(getContext(), uri, headers);
            if (surfaceReady) {
                player.setDisplay(getHolder());
            }
            playWhenPrepared = true;
            setBuffering(true);
            player.prepareAsync();
        } catch (IOException e) {
            Log.w("VideoView", "Unable to open " + uri, e);
        }
    }

    private void setBuffering(boolean buffering) {
        this.buffering = buffering;
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(buffering ? VISIBLE : GONE);
        }
    }

    public void start() {
        playWhenPrepared = true;
        if (prepared) {
            player().start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (isPlaying()) {
            player().pause();
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            player().release();
            mediaPlayer = null;
        }
        prepared = false;
        playWhenPrepared = false;
        seekWhenPrepared = -1;
        setBuffering(false);
    }

    public boolean isPlaying() {
        return prepared && player().isPlaying();
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void seekTo(long msec) {
        if (prepared) {
            player().seekTo((int) msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public long getCurrentPosition() {
        return prepared ? player().getCurrentPosition() : 0;
    }

    /**
     * -1 until the video is prepared.
     */
    public long getDuration() {
        return prepared ? player().getDuration() : -1;
    }

    /**
     * Null until a video address is set.
     */
    public MediaPlayer getmMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        controller.setVideoView(this);
    }

    public void setMediaBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
        setBuffering(buffering);
    }

    /**
     * The Android player sizes its own buffer, so there is nothing to hand the size on to.
     */
    public void setBufferSize(int bufferSize) {
    }

    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    /**
     * Whether the touch that ends next moved the playback position; such a touch does not toggle
     * the controller.
     */
    public void setHasChangedProgress(boolean hasChangedProgress) {
        this.hasChangedProgress = hasChangedProgress;
    }

    /**
     * Layout 3 (zoom) fills the view and crops the video; any other layout fits the whole video
     * inside the view. aspectRatio is width over height.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        // Vitamio's own VideoView also has an original-size layout (0) and a stretch layout (2)
        // that fills the view whatever the ratio, and it takes an aspectRatio of 0 as the video's
        // own ratio. This stub fits the video for every layout but zoom, and with a ratio of 0 it
        // keeps the view's default size.
        this.videoLayout = layout;
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (aspectRatio > 0 && width > 0 && height > 0) {
            boolean viewWider = (float) width / height > aspectRatio;
            if (viewWider == (videoLayout == VIDEO_LAYOUT_ZOOM)) {
                height = (int) (width / aspectRatio);
            } else {
                width = (int) (height * aspectRatio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (!hasChangedProgress && mediaController != null) {
                mediaController.toggle();
            }
            hasChangedProgress = false;
        }
        return true;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }
}
