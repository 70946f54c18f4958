package com.garteno.lib.httpclient.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads bitmaps into ImageViews: first from the memory cache, then from the file cache, then
 * through AbstractKey.getHttpFile, which downloads and writes the cache file. The last two run on
 * a thread pool. For each ImageView only the most recently requested key is shown, so a recycled
 * row never shows an older image.
 */
public class ImageLoader {
	/**
	 * Weak keys let a discarded ImageView be collected. Synchronized because pool threads read it.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<
			ImageView, String>());
	private ExecutorService executorService;
	private FileCached fileCache;
	private LruBitmapCache memoryCache;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, FileCached fileCache, LruBitmapCache memoryCache) {
		this.fileCache = fileCache;
		this.memoryCache = memoryCache;
		executorService = Executors.newFixedThreadPool(3);
	}

	/**
	 * Shows the cached bitmap at once, or else defaultResId (0 for none) while the bitmap loads.
	 * When no bitmap can be had, the default image stays.
	 */
	public void getImage(ImageView imageView, AbstractKey<Bitmap> abstractKey, int defaultResId) {
		// Recorded first, so any earlier pending load for this view becomes stale.
		imageViews.put(imageView, abstractKey.getKey());
		Bitmap bitmap = memoryCache.getBitmap(abstractKey.getKey());
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			if (defaultResId != 0) {
				imageView.setImageResource(defaultResId);
			} else {
				imageView.setImageDrawable(null);
			}
			executorService.submit(new BitmapLoader(new ImageToLoad(abstractKey, imageView)));
		}
	}

	private Bitmap getBitmap(AbstractKey<Bitmap> abstractKey) {
		File f = fileCache.getFile(abstractKey.getKey());
		if (f.exists()) {
			// A cache file that is no image (the "no thumbnail" mark) decodes to null, and is not
			// fetched again.
			return decodeFile(f, memoryCache.getWidth(), memoryCache.getHeight());
		}
		return abstractKey.getHttpFile(f);
	}

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps it at least
	 * reqWidth x reqHeight.
	 */
	private static Bitmap decodeFile(File f, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
	}

	private class ImageToLoad {
		public AbstractKey<Bitmap> abstractKey;
		public ImageView imageView;

		public ImageToLoad(AbstractKey<Bitmap> abstractKey, ImageView imageView) {
			this.abstractKey = abstractKey;
			this.imageView = imageView;
		}
	}

	class BitmapLoader implements Runnable {
		ImageToLoad imageToLoad;

		BitmapLoader(ImageToLoad imageToLoad) {
			this.imageToLoad = imageToLoad;
		}

		@Override
		public void run() {
			try {
				if (imageViewReused(imageToLoad)) {
					return;
				}
				Bitmap bitmap = getBitmap(imageToLoad.abstractKey);
				if (bitmap != null) {
					bitmap = memoryCache.putBitmap(imageToLoad.abstractKey.getKey(), bitmap);
				}
				// Checked again because the download can take long. The bitmap stays cached either
				// way.
				if (imageViewReused(imageToLoad)) {
					return;
				}
				handler.post(new BitmapDisplayer(bitmap, imageToLoad));
			} catch (Throwable th) {
				// Any failure is only printed; the default image stays.
				th.printStackTrace();
			}
		}
	}

	/**
	 * True when the view is gone or now wants a different key.
	 */
	boolean imageViewReused(ImageToLoad imageToLoad) {
		String key = imageViews.get(imageToLoad.imageView);
		return key == null || !key.equals(imageToLoad.abstractKey.getKey());
	}

	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageToLoad imageToLoad;

		public BitmapDisplayer(Bitmap bitmap, ImageToLoad imageToLoad) {
			this.bitmap = bitmap;
			this.imageToLoad = imageToLoad;
		}

		@Override
		public void run() {
			// Checked once more on the UI thread, since a new request may have come meanwhile.
			if (imageViewReused(imageToLoad)) {
				return;
			}
			if (bitmap != null) {
				imageToLoad.imageView.setImageBitmap(bitmap);
			}
		}
	}
}
