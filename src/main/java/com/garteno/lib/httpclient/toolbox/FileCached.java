/*
 * Keeps files in one directory, created if missing, and uses each key directly as the file name.
 */
package com.garteno.lib.httpclient.toolbox;

import java.io.File;

public class FileCached {
	private File cacheDir;
	
	public FileCached(String dir){
		this(new File(dir));
	}
	public FileCached(File dir){
		cacheDir = dir;
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
	}
	public File getFile(String key){
		return new File(cacheDir, key);
	}
	public void remove(String key) {
		File f = getFile(key);
		if(f.exists()){
			f.delete();
		}
	}
	public void clear() {
		// listFiles returns null for a missing or unreadable directory, so clear then does
		// nothing.
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files){
			f.delete();
		}
	}
}
