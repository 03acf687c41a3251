/*
 * Captures microphone PCM on a worker thread and streams it straight into a WAV file whose 44-byte
 * header stays blank until the recording ends. start prepares the device and the file. The thread
 * then reads, writes and paces itself, and on any exit it releases the device and fills in the
 * header from the bytes written. stop clears the flag and joins the thread, and both are
 * synchronized, so a new start always waits for the previous file to be finished.
 */
package com.youdao.ysdk.audiorecord;

import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone with android.media.AudioRecord into a 16 kHz mono 16-bit WAV file.
 * The recording stops by itself after the maximum time and then tells the info listener.
 */
public class AudioRecorder implements AudioRecord {
    private static final int SAMPLE_RATE = 16000;

    private final String mPath;
    private final OnInfoListener mInfoListener;
    private final int mMaxTimeMillis;
    /**
     * Volatile because stop writes it on the caller's thread while the worker polls it.
     */
    private volatile boolean mRecording;
    private Thread mThread;

    private AudioRecorder(Builder builder) {
        mPath = builder.path;
        mInfoListener = builder.infoListener;
        mMaxTimeMillis = builder.maxTimeMillis;
    }

    @Override
    public synchronized void start() throws IOException {
        stop();
        // SAMPLE_RATE / 5 is 3200 bytes, which is 100 ms of 16-bit mono at 32000 bytes per second;
        // it is used when the platform minimum is smaller.
        final int bufferSize = Math.max(android.media.AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        final android.media.AudioRecord record = new android.media.AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A record that failed to initialize is released before the exception, so the device is
        // not held.
        if (record.getState() != android.media.AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IOException("microphone unavailable");
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(mPath, "rw");
            file.setLength(0);
            // Truncating the file and writing 44 zero bytes reserves the header, so audio starts
            // at offset 44 and writeWavHeader can seek back over it.
            file.write(new byte[44]);
        } catch (IOException e) {
            record.release();
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            throw e;
        }
        final RandomAccessFile out = file;
        record.startRecording();
        mRecording = true;
        mThread = new Thread("AudioRecorder") {
            @Override
            public void run() {
                // A limit of zero or less, the Builder default, means no limit. For example, 60000
                // ms gives 60000 * 16000 * 2 / 1000 = 1,920,000 bytes.
                long maxBytes = mMaxTimeMillis > 0 ? (long) mMaxTimeMillis * SAMPLE_RATE * 2 / 1000 : Long.MAX_VALUE;
                long written = 0;
                byte[] buffer = new byte[bufferSize];
                boolean reachedMax = false;
                long startNanos = System.nanoTime();
                try {
                    while (mRecording) {
                        // The read size is capped at the bytes still allowed, so the file stops
                        // exactly at the limit.
                        int n = record.read(buffer, 0, (int) Math.min(buffer.length, maxBytes - written));
                        if (n < 0) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        written += n;
                        if (written >= maxBytes) {
                            reachedMax = true;
                            break;
                        }
                        // A source that answers faster than real time is paced to it.
                        long aheadMillis = written * 1000 / (SAMPLE_RATE * 2) - (System.nanoTime() - startNanos) / 1000000;
                        // For example, after 32000 bytes (1000 ms of audio) with 400 ms elapsed,
                        // the thread sleeps 600 ms.
                        if (aheadMillis > 0) {
                            Thread.sleep(aheadMillis);
                        }
                    }
                } catch (IOException | InterruptedException ignored) {
                } finally {
                    // This runs however the loop ended, so the device is released and the header
                    // gets the real data size even after an error.
                    record.stop();
                    record.release();
                    try {
                        writeWavHeader(out, written);
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                // Only reaching the time limit triggers the listener, which is posted to the main
                // thread; a stop call or a read error does not.
                if (reachedMax && mInfoListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mInfoListener.onInfo(MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
                        }
                    });
                }
            }
        };
        mThread.start();
    }

    /** Ends the recording and waits until the file is complete. */
    @Override
    public synchronized void stop() {
        mRecording = false;
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    private static void writeWavHeader(RandomAccessFile out, long dataBytes) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        // RandomAccessFile writes big-endian while WAV fields are little-endian, hence each
        // reverseBytes. The RIFF size is 36 + data because the first 8 of the 44 header bytes are
        // not counted.
        out.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // Format 1 is PCM, followed by 1 channel; the byte rate of 32000 and the block align of 2
        // follow from 16-bit mono at 16 kHz.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataBytes));
    }

    public static class Builder {
        private final String path;
        private OnInfoListener infoListener;
        private int maxTimeMillis;

        public Builder(String path) {
            this.path = path;
        }

        public Builder setOnInfoListener(OnInfoListener listener) {
            this.infoListener = listener;
            return this;
        }

        public Builder setMaxTime(int maxTimeMillis) {
            this.maxTimeMillis = maxTimeMillis;
            return this;
        }

        public AudioRecorder create() {
            return new AudioRecorder(this);
        }
    }
}
