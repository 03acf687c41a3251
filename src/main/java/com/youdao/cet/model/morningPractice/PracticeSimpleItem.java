package com.youdao.cet.model.morningPractice;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * What is kept of a morning practice the user has opened: its audio size in MB, the audio
 * position (time_stamp, ms) and the page's scroll offset (webview_position).
 */
@DatabaseTable(tableName = "practice")
public class PracticeSimpleItem {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String title;
    @DatabaseField
    private float size;
    @DatabaseField
    private int time_stamp;
    @DatabaseField
    private int webview_position;

    PracticeSimpleItem() {
        // for ORMLite
    }

    public PracticeSimpleItem(String id, String title, float size) {
        this.id = id;
        this.title = title;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(int time_stamp) {
        this.time_stamp = time_stamp;
    }

    public int getWebview_position() {
        return webview_position;
    }

    public void setWebview_position(int webview_position) {
        this.webview_position = webview_position;
    }
}
