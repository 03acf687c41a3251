package com.youdao.ydvoicescore.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.youdao.ydvoicescore.interfaces.VolumeInfoListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone through android.media.AudioRecord into the WAV
 * file wavAudioName, one recording at a time, and tells the volume listener the loudness of each
 * tenth of a second as a value from 0 (silence) to 1.
 */
public class WavAudioRecorder {
	private static final int SAMPLE_RATE = 16000;
	private static final int READ_SAMPLES = SAMPLE_RATE / 10;
	private static final int HEADER_SIZE = 44;
	/**
	 * 20 * log10 of the largest sample, the loudness that counts as volume 1.
	 */
	private static final double MAX_DB = 20 * Math.log10(Short.MAX_VALUE);

	private static WavAudioRecorder instance = new WavAudioRecorder();

	/**
	 * Path of the current recording; updateAudioName points it at one question's file.
	 */
	public static String wavAudioName = FileUtils.toClientTempPath("/record.wav");

	private VolumeInfoListener volumeInfoListener;
	private Thread recordThread;
	private volatile boolean recording = false;
	private volatile long samples = 0;

	private WavAudioRecorder() {
	}

	public static WavAudioRecorder getInstance() {
		return instance;
	}

	/**
	 * The recording goes to dir/name.wav under the client temp directory.
	 */
	public void updateAudioName(String dir, String name) {
		wavAudioName = FileUtils.toClientTempPath(dir + "/" + name + ".wav");
	}

	/**
	 * The listener is called on the recording thread.
	 */
	public void setVolumeInfoListener(VolumeInfoListener listener, Handler handler) {
		this.volumeInfoListener = listener;
	}

	/**
	 * Starts recording to wavAudioName and returns that path. mode 1101 (free speech) and 1102
	 * (reading text) record alike; the text is scored later, not here.
	 * The same data is written under the name AudioUtils.wav2mp3 gives, the file EngineMsgSender
	 * uploads: no MP3 encoder is at hand, so that file holds WAV data.
	 */
	public String startRecord(int mode, String text) throws IOException {
		stopRecord();
		String path = wavAudioName;
		new File(path).getParentFile().mkdirs();
		final RandomAccessFile[] files = {new RandomAccessFile(path, "rw"),
				new RandomAccessFile(AudioUtils.wav2mp3(path), "rw")};
		for (RandomAccessFile file : files) {
			file.setLength(0);
			file.write(new byte[HEADER_SIZE]);
		}
		int bufferSize = Math.max(READ_SAMPLES * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try {
			audioRecord.startRecording();
		} catch (RuntimeException e) {
			audioRecord.release();
			for (RandomAccessFile file : files) {
				try {
					file.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
			throw e;
		}
		samples = 0;
		recording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record(audioRecord, files);
			}
		}, "WavAudioRecorder");
		recordThread.start();
		return path;
	}

	private void record(AudioRecord audioRecord, RandomAccessFile[] files) {
		short[] buffer = new short[READ_SAMPLES];
		ByteBuffer bytes = ByteBuffer.allocate(READ_SAMPLES * 2).order(ByteOrder.LITTLE_ENDIAN);
		try {
			while (recording) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				if (read < 0) {
					break;
				}
				bytes.clear();
				double sum = 0;
				for (int i = 0; i < read; i++) {
					bytes.putShort(buffer[i]);
					sum += buffer[i] * buffer[i];
				}
				for (RandomAccessFile file : files) {
					file.write(bytes.array(), 0, read * 2);
				}
				samples += read;
				if (volumeInfoListener != null && read > 0) {
					volumeInfoListener.onMicVolumeChange(volume(Math.sqrt(sum / read)));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			audioRecord.stop();
			audioRecord.release();
			for (RandomAccessFile file : files) {
				try {
					file.seek(0);
					file.write(header(samples * 2));
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loudness in decibels over the 16-bit range: 0 for digital silence, 1 for full scale.
	 */
	private static float volume(double rms) {
		if (rms < 1) {
			return 0;
		}
		return (float) Math.min(1, 20 * Math.log10(rms) / MAX_DB);
	}

	private static byte[] header(long dataSize) {
		ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVE".getBytes());
		header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
		header.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
		header.put("data".getBytes()).putInt((int) dataSize);
		return header.array();
	}

	/**
	 * Stops the recording, if one runs, once its file is complete, and returns the length of the
	 * last recording in seconds.
	 */
	public float stopRecord() {
		recording = false;
		if (recordThread != null) {
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			recordThread = null;
		}
		return (float) samples / SAMPLE_RATE;
	}
}
