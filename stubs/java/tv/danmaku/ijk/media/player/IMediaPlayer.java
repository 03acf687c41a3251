/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer (not served by any registry):
 * the listener interfaces the app uses.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
