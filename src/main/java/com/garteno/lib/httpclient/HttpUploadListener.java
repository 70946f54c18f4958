/*
 * Callbacks through which an uploader reports start, progress, completion with the response text,
 * and errors with a status.
 */
package com.garteno.lib.httpclient;

public interface HttpUploadListener {
	public void upload_start(IUploader uploader);
	public void upload_progress(IUploader uploader, long total);
	public void upload_completed(IUploader uploader, String response);
	public void upload_error(int status, Throwable e);
}
