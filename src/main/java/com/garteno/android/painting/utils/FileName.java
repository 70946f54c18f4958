/*
 * Splits a path string into directory, base name and extension by finding the last path separator
 * and the last extension separator, and rebuilds derived paths from those parts. A separator dot
 * counts as an extension start only when it lies after the last path separator. changeExtension
 * and attachmentPath join path(), filename() and a new ending.
 */
package com.garteno.android.painting.utils;

public class FileName {

	public static final char DEFAULT_FILE_SEPARATOR = '/';
	public static final char DEFAULT_FILE_EXTENSION_SEPARATOR = '.';

	private String fullPath;
	private char pathSeparator;
	private char extensionSeparator;

	public FileName(String fullPath) {
		this.pathSeparator = FileName.DEFAULT_FILE_SEPARATOR;
		this.extensionSeparator = FileName.DEFAULT_FILE_EXTENSION_SEPARATOR;
		this.fullPath = fullPath;
	}

	public String changeExtension(String ext) {
		// Always joins with the default '/' and '.', even for an instance built with other
		// separators: "/d/x.png" with "jpg" gives "/d/x.jpg".
		return path() + FileName.DEFAULT_FILE_SEPARATOR + filename() + FileName.DEFAULT_FILE_EXTENSION_SEPARATOR + ext;
	}

	public FileName(String fullPath, char pathSep, char extSep) {
		this.fullPath = fullPath;
		this.pathSeparator = pathSep;
		this.extensionSeparator = extSep;
	}

	public String extension() {
		int dot = this.fullPath.lastIndexOf(this.extensionSeparator);
		int sep = this.fullPath.lastIndexOf(this.pathSeparator);
		// For "/a.b/c", dot is 2 and sep is 4, so the dot belongs to a folder name and the result
		// is "".
		if (dot < 0 || dot < sep)
			return "";
		return this.fullPath.substring(dot + 1);
	}

	// gets filename with extension
	public String fileNameWithExtension() {
		int sep = this.fullPath.lastIndexOf(this.pathSeparator);
		if (sep < 0 || sep > this.fullPath.length())
			return "";

		return this.fullPath.substring(sep + 1);
	}

	// gets filename without extension
	public String filename() {
		int dot = this.fullPath.lastIndexOf(this.extensionSeparator);
		int sep = this.fullPath.lastIndexOf(this.pathSeparator);
		if (dot < 0 || dot < sep)
			return this.fullPath.substring(sep + 1);

		return this.fullPath.substring(sep + 1, dot);
	}

	public String path() {
		int sep = fullPath.lastIndexOf(pathSeparator);
		if (sep == -1)
			return "";
		return fullPath.substring(0, sep);
	}

	public String fileSurffix() {
		String file = extension();
		int i = file.indexOf('_');
		// Keeps the extension from its first underscore on: "png_2" gives "_2". An underscore at
		// index 0 or no underscore gives "".
		if (i > 0) {
			return file.substring(i, file.length());
		}
		return "";
	}

	public String attachmentPath() {
		// For example, "/d/x.png_2" gives "/d/x.att_2".
		return path() + FileName.DEFAULT_FILE_SEPARATOR + filename() + ".att" + fileSurffix();
	}

}
