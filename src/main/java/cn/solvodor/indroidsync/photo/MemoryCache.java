/*
 * Holds decoded bitmaps by string key in an LRU cache. The cache limit is one sixteenth of the
 * app's memory class, and the least recently used entries are evicted once their total bitmap
 * bytes exceed it.
 */
package cn.solvodor.indroidsync.photo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache {
	private LruCache<String, Bitmap> cache;

	public MemoryCache(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		// Memory class is in megabytes; a class of 64 gives 1024*1024*64/16 = 4194304 bytes.
		final int memory = 1024 * 1024 * memClass / 16;
		cache = new LruCache<String, Bitmap>(memory) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// A recycled bitmap is weighed as zero bytes, so it does not count against the
				// limit.
				if (bitmap != null && !bitmap.isRecycled())
					return bitmap.getRowBytes() * bitmap.getHeight();
				return 0;
			}
		};
	}

	public Bitmap get(String id) {
		return cache.get(id);
	}

	public void put(String id, Bitmap bitmap) {
		cache.put(id, bitmap);
	}

	@SuppressLint("NewApi")
	public void clear() {
		cache.evictAll();
	}
}
