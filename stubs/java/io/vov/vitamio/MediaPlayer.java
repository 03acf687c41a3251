/*
 * Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (native FFmpeg player, not served by any
 * registry): the listener interfaces and members PlayerView uses, over android.media.MediaPlayer,
 * which the stand-in VideoView drives.
 */
package io.vov.vitamio;

public class MediaPlayer {

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();

    /**
     * The Android player this one hands on to.
     */
    public android.media.MediaPlayer getAndroidPlayer() {
        return player;
    }

    /**
     * Width over height of the video, 0 while its size is unknown.
     */
    public float getVideoAspectRatio() {
        int height = player.getVideoHeight();
        return height > 0 ? (float) player.getVideoWidth() / height : 0;
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
