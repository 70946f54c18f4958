/*
 * Manages note storage under a "Note" folder on external storage, with one subfolder per account
 * and device named "<account>_<device>". It also uses an app-private "temp" directory for scratch
 * bitmaps. Helpers cover migrating a lowercase "note" root, creating folders with a .nomedia
 * marker, and picking unused file names. They also resolve content Uris to file paths, read files
 * as text, and copy, move or delete trees. The static fileIndex counter carries state between
 * getUniqueFileInTemp calls.
 */
package com.garteno.android.painting.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

public class StorageHelper {
	public static final String DEFAULT_BITMAP_NAME = "bit_map";
	public static final String DEFAULT_SAVED_TEMP_DIR = "temp";
	/**
	 * Account 3 and device 7 give ".../Note/3_7/" here and ".../Note/3_7" with the EXT variant.
	 * These paths are fixed once, when the class loads.
	 */
	private static final String DEFAULT_SAVED_DIR_FORMAT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Note/%d_%d/";
	private static final String DEFAULT_SAVED_DIR_FORMAT_EXT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Note/%d_%d";
	private static final String OLD_SAVED_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/note/";
	private static final String SAVED_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Note"; 
	/**
	 * Grows with every name candidate tried and is never reset during the process, so temp names
	 * keep rising across calls.
	 */
	private static int fileIndex = 0;
	
	public static boolean needRenameRootFolder() {
		return new File(OLD_SAVED_DIR).exists();
	}
	
	public static boolean renameRootFolder() {
		File f = new File(OLD_SAVED_DIR);
		
		if (f.exists()) {
			File rootFolder = new File(SAVED_DIR);
			// Going through an intermediate name means neither rename changes only the letter case
			// of a name. The method's result reflects the second rename only.
			File tmp = new File(SAVED_DIR + "aaa");
			f.renameTo(tmp);
			return tmp.renameTo(rootFolder);
		}
		return false;
	}
	
	public static void createRootFolder(int account_id, int device_id) {
		createRootFolder(getDefaultSavedDir(account_id, device_id));
	}
	
	private static void createRootFolder(String stringPath) {
		File rootDir = new File(stringPath);
		
		// The .nomedia marker, which keeps media scanners out of the folder, is only created when
		// the folder is new. mkdirs also creates the "Note" parent.
		if (!rootDir.exists()) {
			rootDir.mkdirs();
			File noMediaFile = new File(rootDir, ".nomedia");
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getDefaultSavedDir(int account_id, int device_id) {
		return String.format(Locale.ENGLISH, DEFAULT_SAVED_DIR_FORMAT, account_id, device_id);
	}
	
	public static String getDefaultSavedDirEXT(int account_id, int device_id) {
		return String.format(Locale.ENGLISH, DEFAULT_SAVED_DIR_FORMAT_EXT, account_id, device_id);
	}
	
	public static boolean createFile(String strPath) throws IOException {
		File f = new File(strPath);
		// Returns true only when a new file was made; an existing file gives false.
		if (!f.exists()) {
			return f.createNewFile();
		}
		return false;
	}
	
	public static String renameExtension(String strPath, String extension) {
		File oldFile = new File(strPath);
		File folderParent = oldFile.getParentFile();
		FileName fileName = new FileName(strPath);
		// For example, "/d/x.tmp" with "png" becomes "x.png" in the same parent.
		String newFileName = fileName.filename() + FileName.DEFAULT_FILE_EXTENSION_SEPARATOR + extension;
		File newFile = new File(folderParent, newFileName);
		
		oldFile.renameTo(newFile);
		return newFile.getAbsolutePath();
	}
	
	public static void deleteTempDir(Context context) {
		File tempFolder = getTempDir(context);
		if (tempFolder != null && tempFolder.isDirectory()) {
			File [] files = tempFolder.listFiles();
			if (files != null) {
				// Deletes only the entries listed directly in the temp dir; the directory itself
				// stays.
				for (File f: files) {
					f.delete();
				}	
			}
		}
	}

	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			File [] children = null;
			children = file.listFiles();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					// Children go first because File.delete removes only empty directories. The
					// returned value reflects only the top-level delete.
					deleteFile(children[i]);
				}
			}
		}
		
		return file.delete();
	}


	public static File getSavedDir(int account_id, int device_id) {
		File savedDir = new File(getDefaultSavedDir(account_id, device_id));
		if (!savedDir.exists()) {
			// mkdir creates just the last level, so the "Note" parent must already exist, for
			// example from createRootFolder.
			savedDir.mkdir();
		}
		return savedDir;
	}

	public static File getUniqueFileInTemp(Context context) {
		File storeDir = getTempDir(context);
		
		String tempFile = DEFAULT_BITMAP_NAME;
		while (true) {
			// With fileIndex at 2 and "bit_map2" present, the loop returns "bit_map3" and leaves
			// the counter at 4. The file itself is not created.
			tempFile = DEFAULT_BITMAP_NAME + StorageHelper.fileIndex ++;
			if (!isExist(tempFile, storeDir)) {
				break;
			}
		}

		return new File(storeDir, tempFile);
	}

	public static File getTempDir(Context context) {
		return context.getDir(DEFAULT_SAVED_TEMP_DIR, Context.MODE_PRIVATE);
	}

	/**
	 * Matches by scanning the directory listing. A null name or an unlistable directory gives
	 * false.
	 */
	public static boolean isExist(String fileName, File storeDir) {
		if (fileName == null) {
			return false;
		}

		File[] files = storeDir.listFiles();
		if (files == null) {
			return false;
		}

		for (File file : files) {
			if (fileName.equals(file.getName())) {
				return true;
			}
		}
		return false;
	}
	
	public static String getRealPath(Uri uri, Context context) {
		String path;
		Cursor cursor = null;
		try {
			// Any failure here, such as a null cursor or a missing DATA column, falls back to the
			// raw Uri string.
			String [] proj = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        path = cursor.getString(column_index);
		} catch (Exception e) {
			path = uri.toString();
			String cut = path.substring(0, 5);
			if (cut.contains("file:")) {
				path = uri.toString().substring(5);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Percent-decodes the path, so "%20" becomes a space.
		path = Uri.decode(path);
		return path;
	}
	
	public static String getImagePath(Uri uri, Context context) {
		String path = "";
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String document_id = cursor.getString(0);
					// Takes the text after the last ':' as the image ID: "image:42" gives "42". A
					// value with no ':' is used whole.
					document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
					// The first cursor is closed before the variable is reused, so the finally
					// block closes only the second one.
					cursor.close();
					cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ",
							new String[] { document_id }, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Stays "" when either lookup finds no row or any step throws.
		return path;
	}
	
	public static String getUniqueFileNameInDir(String original) {
		int i = 0;
		File file = new File(original);
		String filePath = original;
		FileName fileName = new FileName(original);
		while (file.exists()) {
			// Always built from the original name's parts with a rising counter: if "/d/a.png" and
			// "/d/a(1).png" both exist, the result is "/d/a(2).png".
			if (!"".equals(fileName.extension())) {
				filePath = String.format(
						Locale.ENGLISH, 
						"%s/%s(%d).%s", 
						fileName.path(), 
						fileName.filename(), 
						++i,
						fileName.extension());
				
				file = new File(filePath);
			} else {
				filePath = String.format(
						Locale.ENGLISH, 
						"%s/%s(%d)",
						fileName.path(), 
						fileName.filename(), 
						++i);
				
				file = new File(filePath);
			}
		}			
		
		return filePath;
	}
	
	public static String convertStreamToString(InputStream is)
			throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// readLine drops line terminators, so "\r\n" becomes "\n" and a final newline is added
			// even when the file has none. Reading uses the platform default charset.
			sb.append(line).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Returns null when the file cannot be opened or read; only a failing close propagates as
	 * IOException.
	 */
	public static String getStringFromFile(String filePath) throws IOException {
		File fl = new File(filePath);
		FileInputStream fin = null;
		String ret = null;
		try {
			fin = new FileInputStream(fl);
			ret = StorageHelper.convertStreamToString(fin);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				fin.close();
			}
		}
		return ret;
	}
	
	public static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		// Copies 1 KB chunks until end of stream. Neither stream is flushed or closed here, so the
		// caller owns both.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static void moveFileFolder(File srcFileFolder, File destFileFolder) {
		if (!srcFileFolder.exists()) {
			return;
		}
		// A rename is tried first, and a byte copy is used when the rename fails.
		if (!srcFileFolder.renameTo(destFileFolder)) {
			copyFileFolder(srcFileFolder, destFileFolder);
		}
	}
	
	public static void copyFileFolder(File srcFileFolder, File destFileFolder) {
		InputStream inStream = null;
		OutputStream outStream = null;

		try {
			// Directories are recreated with mkdir and walked recursively; files are copied
			// through copyFile. Errors are printed and swallowed, so a failure part way leaves a
			// partial copy.
			if (srcFileFolder.isDirectory()) {
				// create the destination directory
				if (!destFileFolder.exists()) {
					destFileFolder.mkdir();
				}
				String[] fileList = srcFileFolder.list();

				for (int i = 0; i < srcFileFolder.listFiles().length; i++) {
					File src;
					File dest;

					src = new File(srcFileFolder, fileList[i]);
					dest = new File(destFileFolder, fileList[i]);

					StorageHelper.copyFileFolder(src, dest);
				}

			} else {
				inStream = new FileInputStream(srcFileFolder);

				outStream = new FileOutputStream(destFileFolder);

				StorageHelper.copyFile(inStream, outStream);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
			}
		}

	}
	
}
