/*
 * Keeps one process-wide LruCache of String keys to objects, created on the first getInstance()
 * call.
 */
package dalnetia.v2.cache;

import android.support.v4.util.LruCache;

public class Cache {
	private static LruCache<String, Object> cacheFolder;
	private static LruCache<String, Object> cacheFolderFile;

	public static void writeToSdCard(){}

	public static void readFromSDCard(){}

	public static LruCache<String, Object> getInstance() {
		if (cacheFolderFile == null) {
			// sizeOf is not overridden, so the limit of 4096 * 1024 = 4,194,304 counts entries.
			cacheFolderFile = new LruCache<String, Object>(4096 * 1024);
		}
		return cacheFolderFile;
	}

	public static void printLog() {
	}

	private Cache() {

	}
}
