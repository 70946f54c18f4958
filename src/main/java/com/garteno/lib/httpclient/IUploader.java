/*
 * Contract for a cancellable multipart upload that reports through an HttpUploadListener.
 */
package com.garteno.lib.httpclient;

import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;

public abstract interface IUploader {
	public void abort();

	public void uploadFileNameWithUrl (String remotePath,  Map<String, String> header,
									   Map<String, ContentBody> body, HttpUploadListener listener);
}
