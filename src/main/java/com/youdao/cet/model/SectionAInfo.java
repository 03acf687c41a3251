/*
 * A Serializable model for a passage: its audio start and end times, a description and a list of
 * conversation items, with the JSON keys audio_start and audio_end mapped by Gson.
 */
package com.youdao.cet.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionAInfo implements Serializable {
	
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable; changing it makes
     * them fail to deserialize.
     */
    private static final long serialVersionUID = -9080300377148781482L;
    
    @SerializedName("audio_end")
    private float audioEnd;
    private String description;
    @SerializedName("audio_start")
    private float audioStart;
    private ArrayList<ConversationItem> conversation; 
    
    public float getAudioEnd() {
        return audioEnd;
    }
    public void setAudioEnd(float audioEnd) {
        this.audioEnd = audioEnd;
    }
    public float getAudioStart() {
        return audioStart;
    }
    public void setAudioStart(float audioStart) {
        this.audioStart = audioStart;
    }
    public ArrayList<ConversationItem> getConversation() {
        return conversation;
    }
    public void setConversation(ArrayList<ConversationItem> conversation) {
        this.conversation = conversation;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
}
