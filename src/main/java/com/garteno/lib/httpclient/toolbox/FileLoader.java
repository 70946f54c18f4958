/*
 * Resolves keys to local file paths. It answers at once from the cache, or downloads on a fixed
 * thread pool. callBacks records the latest key each callback asked for. Both the background step
 * and the UI-thread step compare against that key and drop results the callback no longer wants.
 */
package com.garteno.lib.httpclient.toolbox;

import android.app.Activity;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLoader {
	/**
	 * Weak keys let a callback be collected without being removed here. A missing entry counts as
	 * no longer wanted.
	 */
	private Map<FileLoadedCallback, String> callBacks = Collections.synchronizedMap(new WeakHashMap<
			FileLoadedCallback, String>());
	private ExecutorService executorService;
	private FileCached fileCache;

	public FileLoader(FileCached fileCache, int poolSize) {
		this.fileCache = fileCache;
		executorService = Executors.newFixedThreadPool(poolSize);
	}
	public FileLoader(FileCached fileCache) {
		this(fileCache, 3);
	}
	public void getFile(FileLoadedCallback callBack, AbstractKey<String> abstractKey) {
		// The key is recorded before the cache check, so a later call for the same callback
		// replaces it and any pending load for the old key is dropped.
		callBacks.put(callBack, abstractKey.getKey());
		File file = fileCache.getFile(abstractKey.getKey());
		if (file.exists()){
			// A cache hit is delivered synchronously on the calling thread, without startToLoad.
			callBack.onFileLoaded(abstractKey.getKey(), file.getAbsolutePath());
		} else {
			callBack.startToLoad();
			queuePhoto(abstractKey, callBack);
		}
	}

	private void queuePhoto(AbstractKey<String> abstractKey, FileLoadedCallback callBack) {
		FileToLoad p = new FileToLoad(abstractKey, callBack);
		executorService.submit(new PhotosLoader(p));
	}

	private String getFile(AbstractKey<String> abstractKey) {
		String cacheFile = abstractKey.getKey();
		File f = fileCache.getFile(cacheFile);
		if (f.exists()){
			return f.getAbsolutePath();
		}
		return abstractKey.getHttpFile(f);
	}

	private class FileToLoad {
		public AbstractKey<String> abstractKey;
		public FileLoadedCallback callBack;

		public FileToLoad(AbstractKey<String> abstractKey, FileLoadedCallback callBack) {
			this.abstractKey = abstractKey;
			this.callBack = callBack;
		}
	}

	class PhotosLoader implements Runnable {
		FileToLoad fileToLoad;

		PhotosLoader(FileToLoad fileToLoad) {
			this.fileToLoad = fileToLoad;
		}

		@Override
		public void run() {
			try {
				// This is checked before the download to skip unwanted work, and again after it
				// because the callback may have asked for another key in the meantime.
				if (imageViewReused(fileToLoad)){
					return;
				}
				String path = getFile(fileToLoad.abstractKey);
				if (imageViewReused(fileToLoad)){
					return;
				}
				FileDownloaded fileDownloaded = new FileDownloaded(path, fileToLoad);
				Activity act = fileToLoad.callBack.getActivity();
				// Without an activity the result is silently dropped.
				if(act != null){
					act.runOnUiThread(fileDownloaded);
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	boolean imageViewReused(FileToLoad FileToLoad) {
		String key = callBacks.get(FileToLoad.callBack);
		// For example, a callback that asked for "a" and then "b" maps to "b", so loads for "a"
		// return true and are discarded.
		if (key == null || !key.equals(FileToLoad.abstractKey.getKey()))
			return true;
		return false;
	}

	class FileDownloaded implements Runnable {
		FileToLoad fileToLoad;
		String path;

		public FileDownloaded(String path, FileToLoad fileToLoad) {
			this.path = path;
			this.fileToLoad = fileToLoad;
		}

		@Override
		public void run() {
			if (imageViewReused(fileToLoad)){
				return;
			}
			// A null path from getHttpFile produces no callback.
			if (path != null){
				fileToLoad.callBack.onFileLoaded(fileToLoad.abstractKey.getKey(), path);
			}
		}
	}

	public void clearImage(String key) {
		fileCache.remove(key);		
	}

	public void clearCache() {
		fileCache.clear();
	}
}
