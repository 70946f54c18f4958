/*
 * Offers file operations that work on a working folder held in path: listing its names, checking
 * whether a file exists and how big it is, writing a stream into it, decoding a bitmap from it,
 * and clearing it. Recursive delete, rename and copy take absolute paths instead. The constructor
 * sets neither path nor root_path, so a subclass must assign path before any folder-relative
 * method is used. Names are joined to path without adding a separator, so path must end with one.
 */
package com.garteno.fileexplorer.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaseFileManager {
	protected String root_path;
	protected String path;

	public BaseFileManager(Context context) {
	}

	/**
     * Description : 캐쉬에 해당하는 파일들을 삭제하는 메소드
	 */
	public void clearCached() {
		// Only the folder's direct entries are deleted. A subfolder that still holds files stays,
		// since File.delete cannot remove a non-empty directory.
		File dir = new File(path);
		if (dir.exists()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File file = new File(path + children[i]);
				file.delete();
			}
		}
	}

	/**
	 * Returns null rather than an empty array when the folder is missing, so callers must handle
	 * both cases.
	 */
	public String[] getFileNames() {
		File dir = new File(path);
		if (dir.exists()) {
			return dir.list();
		}
		return null;
	}

	public boolean isExist(String filename) {
		File file = new File(path + filename);
		return file.exists();
	}

	public long getSizeFile(String filename) {
		File f = new File(path + filename);
		return f.length();
	}

	/**
     * Description : 파일들을 복사하는 메소드
	 * @param filename : 파일명
	 * @param in: 인풋스트림
	 */
	public void storeFile(String filename, InputStream in) throws IOException {
		// Any existing file with that name is overwritten. The method takes over in and closes it
		// in finally, after out, even when copying fails, and the IOException still reaches the
		// caller.
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path + filename);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
		}
	}

	/**
     * Description : 파일을 복사하는 메소드
	 * @param fullPath : 파일명
	 * @param in: 인풋스트림
	 */
	public void storeFileWithFullPath(String fullPath, InputStream in)
			throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fullPath);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Gives null when decoding runs out of memory. decodeFile also returns null for a missing or
	 * unreadable image, so a null result does not say which of these happened.
	 */
	public Bitmap readFile(String filename) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			return BitmapFactory.decodeFile(path + filename, options);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		} finally {
			System.gc();
		}
	}

	/**
     * Description : 파일을 삭제하는 메소드
	 * @param file_abs_path : 파일명
	 */
	public void removeFile(String file_abs_path) {
		File target = new File(file_abs_path);
		if (target.exists()) {
			// Children are removed depth-first before the directory itself, because File.delete
			// only removes empty directories.
			if (target.isDirectory()) {
				File[] files = target.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						removeFile(files[i].getAbsolutePath());
					}
				}
			}
			target.delete();
		}
	}

	/**
     * Description : 파일 이름 변경하는 메소드
	 * @param old_file_absolte_path : old 파일명
	 * @param new_file_absolte_path : new 파일명
	 */
	public void renameFile(String old_file_absolte_path,
			String new_file_absolte_path) {
		File from = new File(old_file_absolte_path);
		File to = new File(new_file_absolte_path);
		if (from.exists()) {
			from.renameTo(to);
		}
	}

	/**
     * Description : 파일을 복사하는 메소드
	 * @param source : source 경로
	 * @param destination : destination 경로
	 * @return whether the whole file was copied
	 */
	public boolean copyfile(String source, String destination) {
		File source_file = new File(source);
		File destination_file = new File(destination);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source_file);
			out = new FileOutputStream(destination_file);
			byte[] buffer = new byte[1024 * 4];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			// true is chosen before finally closes both streams. An IOException on close is only
			// printed and does not change the result to false.
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
