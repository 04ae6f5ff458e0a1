package com.lorrirex.common.util.cache.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps for {@link ImageWorker}, keyed by the load data. LruCache is
 * synchronized, so loads on worker threads and lookups on the UI thread may share it.
 */
public class ImageCache {
	private final LruCache<String, Bitmap> mMemoryCache;

	/**
	 * @param maxBitmaps
	 *            How many bitmaps are kept before the least recently used one is dropped.
	 */
	public ImageCache(int maxBitmaps) {
		mMemoryCache = new LruCache<String, Bitmap>(maxBitmaps);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	public void removeCache(String key) {
		mMemoryCache.remove(key);
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}
}
