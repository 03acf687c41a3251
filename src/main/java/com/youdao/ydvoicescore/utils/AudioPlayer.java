package com.youdao.ydvoicescore.utils;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays a local recording ("my voice") through android.media.MediaPlayer; one player at a time.
 */
public class AudioPlayer {

	private static AudioPlayer instance = new AudioPlayer();
	private MediaPlayer player;

	private AudioPlayer() {
	}

	public static AudioPlayer getInstance() {
		return instance;
	}

	/**
	 * Plays the file from its start, stopping whatever this player was playing; the player is
	 * released when the file ends.
	 */
	public void playButton(String path) throws IOException {
		stop();
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		player.setDataSource(path);
		player.prepare();
		player.start();
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
