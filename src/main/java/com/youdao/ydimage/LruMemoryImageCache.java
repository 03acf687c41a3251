/*
 * A process-wide singleton, created lazily under the class lock, wraps android.util.LruCache keyed
 * by image URL; Volley's ImageLoader reads and fills it through getBitmap and putBitmap.
 */
package com.youdao.ydimage;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The in-memory bitmap cache of YDImageLoader: least recently used bitmaps go first once an
 * eighth of the VM's memory is taken.
 */
public class LruMemoryImageCache implements ImageLoader.ImageCache {
    private static LruMemoryImageCache sInstance;
    private final LruCache<String, Bitmap> mCache;

    public static synchronized LruMemoryImageCache getInstance() {
        if (sInstance == null) {
            sInstance = new LruMemoryImageCache();
        }
        return sInstance;
    }

    private LruMemoryImageCache() {
        // The budget is in KB: with a 256 MB heap limit, 262144 KB / 8 gives 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in KB to match that budget; a bitmap under 1 KB counts as 0 and takes
                // no room.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
