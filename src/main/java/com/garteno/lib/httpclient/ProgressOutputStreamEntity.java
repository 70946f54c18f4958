package com.garteno.lib.httpclient;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wraps a download's response entity and reports to the listener, tagged with the remote path,
 * when writing starts, the running byte count, and when every byte has been written.
 */
public class ProgressOutputStreamEntity extends HttpEntityWrapper {
	protected final String remotePath;
	protected final File localFile;
	protected final HttpDownloadListener listener;

	public ProgressOutputStreamEntity(HttpEntity entity, String remotePath, File localFile, HttpDownloadListener listener) {
		super(entity);
		this.remotePath = remotePath;
		this.localFile = localFile;
		this.listener = listener;
	}

	/**
	 * A new counter is made per writeTo call, so each attempt counts from 0.
	 */
	private static final class CountingOutputStream extends FilterOutputStream {
		private final HttpDownloadListener listener;
		private final String remotePath;
		private long transferred;

		public CountingOutputStream(OutputStream out, String remotePath, HttpDownloadListener listener) {
			super(out);
			this.listener = listener;
			this.remotePath = remotePath;
			transferred = 0;
		}

		public void write(byte[] b) throws IOException {
			out.write(b);
			publishProgress(b.length);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			// Not the super version, which writes and counts one byte at a time.
			out.write(b, off, len);
			publishProgress(len);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			publishProgress(1);
		}

		private void publishProgress(final long len) {
			// Reports the cumulative total, not a delta.
			final long now = (transferred += len);
			if (listener != null) {
				listener.download_progress(remotePath, now);
			}
		}
	}

	/**
	 * A read failure or an abort throws out of here, and then no completion is reported.
	 */
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (listener != null) {
			listener.download_start(remotePath, getContentLength());
		}
		super.writeTo(new CountingOutputStream(outstream, remotePath, listener));
		if (listener != null) {
			listener.download_completed(remotePath, localFile);
		}
	}
}
