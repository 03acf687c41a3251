/*
 * A plain mutable holder with getters and setters and no logic. The checked flag holds the item's
 * selection state, which only setIsChecked changes.
 */
package com.youdao.cet.model;

import java.io.File;

/**
 * A downloaded audio file shown on the cache screen: fileDir + fileName on disk, size in MB.
 */
public class CacheItem {

    /**
     * Kept as a String and never parsed here.
     */
    private String id;
    private String title;
    /**
     * Stored as a float so fractional sizes are kept, for example 2.5.
     */
    private float size;
    private File fileDir;
    private String fileName;
    /**
     * Starts false, so a new item is unchecked.
     */
    private boolean isChecked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public File getFileDir() {
        return fileDir;
    }

    public void setFileDir(File fileDir) {
        this.fileDir = fileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
