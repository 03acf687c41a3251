/*
 * Reports the total and free size of the primary external storage in whole megabytes, read through
 * StatFs on each call.
 */
package com.youdao.cet.common.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Size of the external storage, in MB.
 */
public class SDCardUtils {

    public static long getSDAllMBSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The long cast keeps the product from overflowing int: 4,000,000 blocks of 4096 bytes
        // give 16,384,000,000 bytes, which divides down to 15625 MB, and the division truncates.
        return (long) stat.getBlockCount() * stat.getBlockSize() / (1024 * 1024);
    }

    public static long getSDFreeMBSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
    }
}
