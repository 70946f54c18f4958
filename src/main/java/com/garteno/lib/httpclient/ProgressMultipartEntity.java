/*
 * Multipart entity that reports upload progress while it is written. writeTo signals the start to
 * the listener. It then wraps the target stream in a counter that forwards the bytes and passes
 * the running total to the listener.
 */
package com.garteno.lib.httpclient;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
	protected final IUploader mConn;
	protected final HttpUploadListener listener;
	public ProgressMultipartEntity(HttpMultipartMode mode, IUploader conn, HttpUploadListener listener) {
		super(mode);
		this.mConn = conn;
		this.listener = listener;
	}
	/**
	 * Relies on the parent's no-argument constructor for its mode.
	 */
	public ProgressMultipartEntity(IUploader conn, HttpUploadListener listener) {
		this.mConn = conn;
		this.listener = listener;
	}

	public ProgressMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, IUploader conn, HttpUploadListener listener) {
		super(mode, boundary, charset);
		this.mConn = conn;
		this.listener = listener;
	}
	
	private static final class CountingOutputStream extends FilterOutputStream {
		private final HttpUploadListener listener;
		private final IUploader conn;
		/**
		 * Starts at zero for each writeTo call, so writing the entity a second time, as on a
		 * retry, counts again from zero.
		 */
		private long transferred;

		public CountingOutputStream(OutputStream out, IUploader conn, HttpUploadListener listener) {
			super(out);
			this.listener = listener;
			this.conn = conn;
			transferred = 0;
		}

        /**
         * Writes the array straight through so that it is counted once as a whole.
         */
        public void write(byte[] b) throws IOException {
            out.write(b);
            publishProgress(b.length);
            
        }

		public void write(byte[] b, int off, int len) throws IOException {
			// NO, do NOT call super version which delegates to write(int)
			out.write(b, off, len);
			publishProgress(len);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			publishProgress(1);
		}

		private void publishProgress(final long len) {
			// The count is cumulative, not per chunk: two 4096-byte writes report 4096 and then
			// 8192.
			final long now = (transferred += len);
			if(listener != null){
				listener.upload_progress(conn, now);
			}
		}
    }
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if(listener!=null){
			listener.upload_start(mConn);
		}
		super.writeTo(new CountingOutputStream(outstream, mConn, listener));
	}
}
