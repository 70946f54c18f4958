package com.garteno.lib.httpclient;

import java.io.File;

public interface HttpDownloadListener {
	/**
	 * length is the response's content length, or a negative number when the server sends none.
	 */
	public void download_start(String remotePath, long length);
	public void download_progress(String remotePath, long total);
	public void download_completed(String remotePath, File localPath);
	public void download_error(int status, String remotePath, File localPath, Throwable e);
}
