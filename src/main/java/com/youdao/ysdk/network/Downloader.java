package com.youdao.ysdk.network;

import java.io.File;
import java.io.IOException;

/**
 * Fetches a URL into a local file.
 */
public interface Downloader {

    /** Blocks; returns the file that holds the body of url. */
    File download(String url) throws IOException;
}
