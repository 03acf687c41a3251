package com.youdao.community.tools;

import com.youdao.ysdk.audiorecord.AudioPathUtil;
import com.youdao.ysdk.audiorecord.AudioRecord;
import com.youdao.ysdk.audiorecord.AudioRecorder;

/**
 * Records one voice clip at a time for the page, into a new file; the listener gets the file when
 * the recording is stopped or reaches its longest time.
 */
public class AudioRecordManager {

    private static final int MAX_RECORD_TIME = 300000;

    public interface RecorderListener {
        void onRecordFinish(String path);
    }

    private static final AudioRecordManager sInstance = new AudioRecordManager();

    private AudioRecorder mRecorder;
    private RecorderListener mListener;
    private String mPath;

    public static AudioRecordManager getInstance() {
        return sInstance;
    }

    /**
     * Ends a recording under way, then starts a new one.
     */
    public synchronized void start(RecorderListener listener) throws Exception {
        stop();
        String path = AudioPathUtil.getPath();
        AudioRecorder recorder = new AudioRecorder.Builder(path)
                .setMaxTime(MAX_RECORD_TIME)
                .setOnInfoListener(new AudioRecord.OnInfoListener() {
                    @Override
                    public void onInfo(int what, int extra) {
                        stop();
                    }
                })
                .create();
        recorder.start();
        mRecorder = recorder;
        mListener = listener;
        mPath = path;
    }

    public synchronized void stop() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
            if (mListener != null) {
                mListener.onRecordFinish(mPath);
            }
            mListener = null;
        }
    }

    /**
     * Ends a recording under way without telling anyone.
     */
    public synchronized void shutdown() {
        mListener = null;
        stop();
    }
}
