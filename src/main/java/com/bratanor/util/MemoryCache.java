/*
 * Maps string ids to soft references to bitmaps in a synchronized map. get returns null both for
 * an unknown id and for an entry whose bitmap was reclaimed; such entries stay in the map until
 * they are replaced or cleared.
 */
package com.bratanor.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片内存缓存. Soft references let the VM reclaim bitmaps when memory runs low.
 */
public class MemoryCache {

	private Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public Bitmap get(String id) {
		SoftReference<Bitmap> ref = cache.get(id);
		return ref == null ? null : ref.get();
	}

	public void put(String id, Bitmap bitmap) {
		// Putting the same id again replaces the earlier reference.
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	/** The int id is the one put under String.valueOf(id). */
	public void remove(int id) {
		cache.remove(String.valueOf(id));
	}

	public void clear() {
		cache.clear();
	}
}
