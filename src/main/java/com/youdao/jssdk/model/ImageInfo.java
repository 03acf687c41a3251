/*
 * Image data exchanged with the page: current and urls have getters for reading the page's
 * request, while localIds, serverId and localId are only set, for the answer.
 */
package com.youdao.jssdk.model;

import com.youdao.jssdk.common.util.YDKUtils;

import java.util.ArrayList;

public class ImageInfo extends BaseInfo {
    private String current;
    private ArrayList<String> urls;
    private ArrayList<String> localIds;
    private String serverId;
    private String localId;

    public String getCurrent() {
        return current;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    /**
     * Adds the files at these paths under their local ids.
     */
    public void addLocalIds(ArrayList<String> paths) {
        // The list is created on first use, so later calls append to it instead of replacing it;
        // paths must not be null.
        if (localIds == null) {
            localIds = new ArrayList<String>();
        }
        for (String path : paths) {
            localIds.add(YDKUtils.getLocalIdByPath(path));
        }
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
