/*
 * Provides one process-wide Volley ImageLoader: getInstance initializes VolleyManager first if
 * needed, then builds the loader on its request queue with the LRU memory image cache.
 */
package com.youdao.ydimage;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.youdao.ydinternet.VolleyManager;

public class YDImageLoader extends ImageLoader {
	private static YDImageLoader ydImageLoader;

	public static synchronized YDImageLoader getInstance(Context context) {
		if (ydImageLoader == null) {
			if (!VolleyManager.isInit()) {
				VolleyManager.init(context);
			}

			ydImageLoader = new YDImageLoader();
		}
		return ydImageLoader;
	}

	private YDImageLoader() {
		super(VolleyManager.getInstance().getRequestQueue(), LruMemoryImageCache.getInstance());
	}
}
