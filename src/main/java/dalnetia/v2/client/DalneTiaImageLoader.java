/*
 * Lazily creates one process-wide ImageLoader that caches images on disk under the app's data
 * directory and in memory through an LruBitmapCache.
 */
package dalnetia.v2.client;

import android.content.Context;

import com.garteno.lib.httpclient.toolbox.FileCached;
import com.garteno.lib.httpclient.toolbox.ImageLoader;
import com.garteno.lib.httpclient.toolbox.LruBitmapCache;

import java.io.File;

import webdisk.globalgroupware.com.vn.hp.R;

public class DalneTiaImageLoader {

	private static Context mContext;
	private static DalneTiaImageLoader mDalneTiaImageLoaderInstance;
	private ImageLoader mImageLoader;
	
	/**
	 * Synchronized, so concurrent first calls create a single instance; later calls ignore the
	 * context they pass.
	 */
	public static synchronized DalneTiaImageLoader getInstance(Context context) {
		if (mDalneTiaImageLoaderInstance == null) {
			mDalneTiaImageLoaderInstance = new DalneTiaImageLoader(context);
		}
		return mDalneTiaImageLoaderInstance;
	}

	private DalneTiaImageLoader(Context context) {
		// The first caller's context is stored in a static field and used for the loader and the
		// resource lookups.
		mContext = context;
		File cacheRoot = getFileCachedRoot(context);
		FileCached fileCached = new FileCached(cacheRoot);
		// Width and height both come from margin_35_dim, converted to pixels and truncated to int,
		// and are passed to the bitmap cache with 20.
		int photoWidth = (int) mContext.getResources().getDimension(R.dimen.margin_35_dim);
		int photoHeight = (int) mContext.getResources().getDimension(R.dimen.margin_35_dim);
		mImageLoader = new ImageLoader(mContext, fileCached, new LruBitmapCache(mContext, photoWidth, photoHeight, 20));
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	private static File getFileCachedRoot(Context context) {
		// The disk cache lives in dataDir/dalnetia_cached, inside the app's private data
		// directory.
		return new File(context.getApplicationInfo().dataDir, "dalnetia_cached");
	}
}
