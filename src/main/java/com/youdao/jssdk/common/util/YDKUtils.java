package com.youdao.jssdk.common.util;

import android.net.Uri;

import java.io.File;

public class YDKUtils {

    /**
     * The id a page uses for a local file: its file:// URL, which the page can also show. A value
     * that already is a URL (a voice on the server, or an id made before) is returned as it is.
     */
    public static String getLocalIdByPath(String path) {
        if (path == null || path.contains("://")) {
            return path;
        }
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * The file path behind a local id; anything that is no file:// URL is returned as it is.
     */
    public static String getPathByLocalId(String localId) {
        if (localId != null && localId.startsWith("file://")) {
            return Uri.parse(localId).getPath();
        }
        return localId;
    }
}
