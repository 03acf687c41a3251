/*
 * Prepares a recording for a paper described in JSON and derives the mp3 path that goes with a
 * recorded file.
 */
package com.youdao.ydvoicescore.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.youdao.ydvoicescore.interfaces.VolumeInfoListener;

import org.json.JSONObject;

public class AudioUtils {

	/**
	 * Replaces the last four characters with ".mp3", so "/a/rec.wav" becomes "/a/rec.mp3". A null
	 * or empty path gives null. A path shorter than four characters makes substring throw.
	 */
	public static String wav2mp3(String curRecordAudioPath) {
		String mp3AudioThisPorcess = null;
		if (!TextUtils.isEmpty(curRecordAudioPath)) {
			mp3AudioThisPorcess = curRecordAudioPath.substring(0,
					curRecordAudioPath.length() - 4)
					+ ".mp3";
		}
		return mp3AudioThisPorcess;
	}

	/**
	 * The volume listener is registered before recording starts. Any exception, including a
	 * missing key, is printed, and the method then returns null.
	 */
	public static String recordAudio(VolumeInfoListener mActivity,
			JSONObject paperInfo, Handler mAsyncHandler) {
		String curRecordAudioPath = null;
		WavAudioRecorder.getInstance().setVolumeInfoListener(mActivity,
				mAsyncHandler);
		try {
			// Works on a copy parsed from the text of paperInfo, so the caller's object is not
			// read through directly.
			JSONObject paperInfoJSON = new JSONObject(paperInfo.toString());
			String recordType = paperInfoJSON.getString("recordType");
			// 1101: record without reference text, 1102: record with reference text
			if ("REPE".equalsIgnoreCase(recordType)
					|| "MKST".equalsIgnoreCase(recordType)
					|| "TALK".equalsIgnoreCase(recordType)
					|| "SORT".equalsIgnoreCase(recordType))
				curRecordAudioPath = WavAudioRecorder.getInstance()
						.startRecord(1101, "");
			else {
				// Only these other record types need recordText. If the key is absent, getString
				// throws and no recording starts.
				String recordTxt = paperInfoJSON.getString("recordText");
				curRecordAudioPath = WavAudioRecorder.getInstance()
						.startRecord(1102, recordTxt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curRecordAudioPath;
	}

}
