/*
 * Plays audio through one IjkMediaPlayer held by a singleton. Each playAudioUrl call resets and
 * releases the current player and builds a new one, so only one clip plays at a time. pause,
 * resume, stop and quit act on whichever player is current. isPaused and isPlayerCompleted decide
 * whether resume may restart it. A handler message checks the position every 50 ms while playing;
 * once the position passes endTime, it quits and calls mediaStopListener.
 */
package com.youdao.ydvoicescore.utils;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.community.context.CommunityContext;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IJKAudioPlayer {

	private IjkMediaPlayer player = new IjkMediaPlayer();
	/**
	 * Created when the class loads, which also creates the Handler field. Handler() needs a Looper
	 * on that thread, so the class must first be used on such a thread, for example the main
	 * thread.
	 */
	private static IJKAudioPlayer instance = new IJKAudioPlayer();
	private boolean isPlayerCompleted = false;
	private boolean isPaused = false;
	private boolean notifyCommunity = false;
	private static final int UPDATE_PROGRESS = 0;
	private int startTime;
	private int endTime;
	private static final String TAG = IJKAudioPlayer.class.getSimpleName();
	private OnMediaStopListener mediaStopListener;

	public interface OnMediaStopListener {
		void onMediaStop();
	}

	private IJKAudioPlayer() {
	}

	public static IJKAudioPlayer getInstance() {
		if (instance == null)
			instance = new IJKAudioPlayer();
		return instance;
	}

	public void setNotifyCommunity(boolean notifyCommunity) {
		this.notifyCommunity = notifyCommunity;
	}

	public void setPlayerCompleted(boolean isPlayerCompleted) {
		this.isPlayerCompleted = isPlayerCompleted;
	}

	/**
	 * Reads the whole part as minutes and two decimals as seconds, giving milliseconds. For 2.50,
	 * 2*60 + 50 = 170 seconds, so 170000.
	 */
	public void setStartTime(float time) {
		startTime = (int) time * 60;
		startTime += (int) (time * 100) % 100;
		startTime *= 1000;
	}

	/**
	 * Uses the same conversion as setStartTime; checkPlayerProgress compares the playback position
	 * against this value.
	 */
	public void setEndTime(float time) {
		endTime = (int) time * 60;
		endTime += (int) (time * 100) % 100;
		endTime *= 1000;
	}

	public void setMediaStopListener(OnMediaStopListener mediaStopListener) {
		this.mediaStopListener = mediaStopListener;
	}

	/**
	 * Runs from the handler. Once the position passes endTime, the player is released first, then
	 * the stop listener is told.
	 */
	private void checkPlayerProgress() {

		long position = player.getCurrentPosition();
		if (position > endTime) {
			quit();
			if (mediaStopListener != null)
				mediaStopListener.onMediaStop();
		}
	}

	/**
	 * Any earlier player is reset and released first. Exceptions from setDataSource reach the
	 * caller. Completion is routed to mediaCompletionListener.
	 */
	public void playAudioUrl(String url)
			throws IllegalArgumentException, IllegalStateException, IOException {
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
		player = new IjkMediaPlayer();
		player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		player.setDataSource(url);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.prepareAsync();
		player.setOnCompletionListener(mediaCompletionListener);
		player.start();
	}

	/**
	 * The end of playback releases the player. With notifyCommunity set, the community page is told
	 * that its voice stopped; the flag is cleared so it covers one playback only.
	 */
	IMediaPlayer.OnCompletionListener mediaCompletionListener = new IMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(IMediaPlayer mp) {
			if (notifyCommunity) {
				notifyCommunity = false;
				CommunityContext.getInstance().notifyVoiceStopped();
			}
			quit();
		}
	};

	/**
	 * An empty path returns before the current player is touched. isPlayerCompleted is cleared so
	 * resume can act on this clip. An IOException is only logged.
	 */
	public void playAudioUrl(String filePath,
			IMediaPlayer.OnCompletionListener completion) {
		if (TextUtils.isEmpty(filePath))
			return;
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}

		player = new IjkMediaPlayer();
		player.setOnCompletionListener(completion);

		try {
			isPlayerCompleted = false;
			player.setDataSource(filePath);
			player.prepareAsync();

			player.start();
		} catch (IOException e) {
			Log.e(toString(), "prepare failed!");
		}
	}

	/**
	 * Both a null player and an exception from the player count as not playing.
	 */
	public boolean isPlaying() {
		if (player != null)
			try {
				return player.isPlaying();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	public void pause() {
		if (player != null)
			try {
				isPaused = true;
				player.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Restarts only after pause and before completion; MediaCompletionListener is what sets the
	 * completed flag.
	 */
	public void resume() {
		if (player != null && !isPlayerCompleted && isPaused) {
			isPaused = false;
			player.start();
		}
	}

	private void release() {
		if (player != null)
			try {
				player.release();
				this.player = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Removing pending UPDATE_PROGRESS messages ends the progress loop, because the player it
	 * would check is now null.
	 */
	public void quit() {
		release();
		handler.removeMessages(UPDATE_PROGRESS);
	}

	/**
	 * Reschedules itself every 50 ms only while the player is playing. If the player throws, the
	 * reference is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				checkPlayerProgress();
				try {
					if (player != null && player.isPlaying()) {
						sendMessageDelayed(obtainMessage(UPDATE_PROGRESS),
								50);
					}
				} catch (Exception e) {
					player = null;
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Calls the stop listener before pausing, and only while playing. isPaused is left unchanged,
	 * so resume does not restart playback after stop.
	 */
	public void stop() {
		if (player != null && player.isPlaying()) {
			if (mediaStopListener != null)
				mediaStopListener.onMediaStop();
			player.pause();
		}
	}
}
