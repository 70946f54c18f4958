/*
 * Contract for a cancellable download into a local file, with results reported to an
 * HttpDownloadListener.
 */
package com.garteno.lib.httpclient;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public abstract interface IDownloader {
	/**
	 * In HttpDownloader this returns at once and suppresses the error that the cancelled request
	 * raises.
	 */
	public void abort();

	/**
	 * In HttpDownloader, useServerFilename true turns localPath into the directory for a name
	 * taken from Content-Disposition.
	 */
	public void downloadFileNameWithUrl (String remotePath, String method, Map<String, String> header,
										 List<? extends NameValuePair> body, File localPath, boolean useServerFilename, HttpDownloadListener listener);

	public void downloadFileNameWithUrl (String remotePath, String method, Map<String, String> header,
										 List<? extends NameValuePair> body, File localPath, HttpDownloadListener listener);
}
