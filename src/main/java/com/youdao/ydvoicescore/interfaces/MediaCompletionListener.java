/*
 * Marks the shared IJKAudioPlayer as completed when an Android MediaPlayer finishes, so its resume
 * no longer restarts playback.
 */
package com.youdao.ydvoicescore.interfaces;

import android.media.MediaPlayer;

import com.youdao.ydvoicescore.utils.IJKAudioPlayer;

public class MediaCompletionListener implements MediaPlayer.OnCompletionListener{

	@Override
	public void onCompletion(MediaPlayer mp) {
		IJKAudioPlayer.getInstance().setPlayerCompleted(true);
	}

}
