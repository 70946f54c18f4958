/*
 * Keeps one shared working directory, starting at root_path + "files/" and moving into subfolders
 * of that base, which are created on demand. setDefault resets both path and the base oldPath. The
 * setPath methods append the folder part of a relative path to that base.
 */
package dalnetia.v2.controller;

import android.content.Context;

import java.io.File;

public class FileFolderManager extends BaseFileManager{
	private static FileFolderManager instance;
	
	private String oldPath;

	public FileFolderManager(Context context) {
		super(context);
		setDefault();
	}

	public void setDefault() {
		path = root_path + "files/";
		oldPath = path;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public void setPath(String pathAppend) {
		// Keeps everything before the last slash, so "docs/a/b.txt" becomes "docs/a". A string
		// with no slash throws StringIndexOutOfBoundsException.
		pathAppend = pathAppend.substring(0, pathAppend.lastIndexOf("/"));
		path = oldPath + pathAppend;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	public void setPathNoCreateFolder(String pathAppend) {
		pathAppend = pathAppend.substring(0, pathAppend.lastIndexOf("/"));
		path = oldPath + pathAppend;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The first caller's context builds the instance, and later contexts are ignored.
	 */
	public static FileFolderManager getInstance(Context  context) {
		if (instance == null) {
			instance = new FileFolderManager(context);
		}
		return instance;
	}
}
