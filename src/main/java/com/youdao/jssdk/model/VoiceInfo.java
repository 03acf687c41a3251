/*
 * Answer about a voice recording: its local id, duration and current time as floats, which stay 0
 * until set.
 */
package com.youdao.jssdk.model;

public class VoiceInfo extends BaseInfo {
    private String localId;
    private float duration;
    private float currentTime;

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setCurrentTime(float currentTime) {
        this.currentTime = currentTime;
    }
}
