package com.garteno.lib.httpclient;

import java.util.ArrayList;

/**
 * Files to attach to a multipart request.
 */
public class AttachmentFileList extends ArrayList<AttachmentFileList.AttachmentFile> {

	/**
	 * One file to send: its name in the request, its path on the device and its MIME type.
	 */
	public static class AttachmentFile {
		private String fileName;
		private String filePath;
		private String contentType;

		public AttachmentFile(String fileName, String filePath, String contentType) {
			this.fileName = fileName;
			this.filePath = filePath;
			this.contentType = contentType;
		}

		public String getFileName() {
			return fileName;
		}

		public String getFilePath() {
			return filePath;
		}

		public String getContentType() {
			return contentType;
		}
	}
}
