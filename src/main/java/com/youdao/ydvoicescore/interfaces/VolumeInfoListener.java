/*
 * Receives microphone volume changes; AudioUtils registers one with WavAudioRecorder before each
 * recording.
 */
package com.youdao.ydvoicescore.interfaces;

public interface VolumeInfoListener {
	public void onMicVolumeChange(float volume);
}
