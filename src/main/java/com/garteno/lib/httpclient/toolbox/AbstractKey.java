/*
 * Key for a cached file. Subclasses implement getHttpFile, which FileLoader calls with the cache
 * file when that file does not exist yet.
 */
package com.garteno.lib.httpclient.toolbox;

import java.io.File;

public abstract class AbstractKey<T> {
	private String key;
	private int width;
	private int height;
	protected AbstractKey(String key){
		this.key = key;
	}
	public String getKey() {
		return key;
	}	
	public  int getDecodedBitmapWidth() {
		return width;
	}
	public  int getDecodedBitmapHeight() {
		return height;
	}	
	public abstract T getHttpFile(File path);
}
