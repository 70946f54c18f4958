package com.garteno.lib.httpclient.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache for ImageLoader. Bitmaps are scaled down to fit width x height when put,
 * and the cache holds maxCount bitmaps of that size (its budget is width * height * 4 bytes *
 * maxCount); the least recently used ones are dropped first.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> {
	private final int width;
	private final int height;

	public LruBitmapCache(Context context, int width, int height, int maxCount) {
		// width, height and maxCount must be positive, or LruCache throws.
		super(width * height * 4 * maxCount);
		this.width = width;
		this.height = height;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Bitmap getBitmap(String key) {
		return get(key);
	}

	/**
	 * Stores the bitmap, scaled down first when it is larger than width x height (the aspect ratio
	 * is kept), and returns the stored bitmap.
	 */
	public Bitmap putBitmap(String key, Bitmap bitmap) {
		Bitmap stored = bitmap;
		if (bitmap.getWidth() > width || bitmap.getHeight() > height) {
			float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			stored = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
		put(key, stored);
		return stored;
	}
}
