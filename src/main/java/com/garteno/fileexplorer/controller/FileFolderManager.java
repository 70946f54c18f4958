package com.garteno.fileexplorer.controller;

import android.content.Context;

import java.io.File;

/**
 * One shared instance comes from getInstance, so setPath changes the path for every caller.
 */
public class FileFolderManager extends BaseFileManager {
	private static FileFolderManager instance;
	private String oldPath;

	public FileFolderManager(Context context) {
		super(context);
		setDefault();
	}

	/**
	 * Description : 파일을 셋팅하는 메소드
	 */
	public void setDefault() {
		path = root_path + "files/";
		// oldPath keeps the base folder, so each setPath resolves against it rather than against
		// the previously set folder.
		oldPath = path;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Description : 파일폴더 경로를 설정하는 메소드 (새로운 폴더를 생성시)
	 * @param folder
	 */
	public void setPath(String folder) {
		// Everything after the last "/" is dropped: "a/b/c.txt" gives "a/b". A folder with no "/"
		// makes substring throw.
		String name = folder.substring(0, folder.lastIndexOf("/"));
		path = oldPath + name;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Description : 파일폴더 경로를 설정하는 메소드 (폴더 생성 안하고+)
	 * @param folder
	 */
	public void setPathNoCreateFolder(String folder) {
		String name = folder.substring(0, folder.lastIndexOf("/"));
		path = oldPath + name;
	}

	public String getPath() {
		return path;
	}

	// Singleton
	public static FileFolderManager getInstance(Context context) {
		if (instance == null) {
			instance = new FileFolderManager(context);
		}
		return instance;
	}
}
