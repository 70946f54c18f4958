package com.bririto;

import android.os.Environment;

import java.io.File;

/**
 * Provider an helper class for interface with external storage directory
 *
 */
public class ExternalStorageHelper {

  /** The default directory to store files without a default storage directory scheme */
  private static final String DEFAULT_DIRECTORY = "/Voices/";

  public static String getDefaultDirectory() {
	    return Environment.getExternalStorageDirectory().toString() + DEFAULT_DIRECTORY;
	  }

 /**
  * Creates the folder with mkdir, which makes only the last level and whose result is ignored. The
  * name is appended as is, so it should not start with "/".
  */
 public static String getFilePatch(String fileName){
	 String path = getDefaultDirectory();
	 File fileDir = new File(path);
	 if(!fileDir.isDirectory()){
		 fileDir.mkdir();
	 }
	 return path + fileName;
 }
 
 public static File getFileFromName(String fileName){
	 return new File(getDefaultDirectory() + fileName);
 }
 
 /**
  * False for a directory of that name.
  */
 private static boolean isFileExist(String fileName){
	 File file  = getFileFromName(fileName);
	 return file.isFile();
 }
  /** Responsible for tracking whether external storage is available or not */
  private static boolean mExternalStorageAvailable = false;
  /** Responsible for tracking whether external storage is writable or not */
  private static boolean mExternalStorageWriteable = false;

  /**
   * Check the external storage state and set the static flags
   */
  public static void updateExternalStorageState() {
    String state = Environment.getExternalStorageState();

    // setmExternalStorageWriteable returns its argument, so the nested call in each branch sets
    // both flags to the same value.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      // We can read and write the media
      setmExternalStorageAvailable(setmExternalStorageWriteable(true));
    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      // We can only read the media
      setmExternalStorageAvailable(true);
      setmExternalStorageWriteable(false);
    } else {
      // Something else is wrong.  It may be one of many other states, but
      // we'll treat it just like we can't read or write
      setmExternalStorageAvailable(setmExternalStorageWriteable(false));
    }
  }

  /**
   * Only MEDIA_MOUNTED counts. A read-only card gives false here but true from
   * isExternalStorageAvailable after an update.
   */
  public static boolean hasSdcard(){
	  String sdcardState = Environment.getExternalStorageState();
		if(!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		return true;
  }
  /**
   * @return true if the external storage is available; false otherwise
   */
  public static boolean isExternalStorageAvailable() {
    // Stays false until updateExternalStorageState has run.
    return mExternalStorageAvailable;
  }

  public static void setmExternalStorageAvailable(boolean externalStorageAvailable) {
    mExternalStorageAvailable = externalStorageAvailable;
  }

  /**
   * @return true if the external storage is writeable; false otherwise
   */
  public static boolean isExternalStorageWriteable() {
    return mExternalStorageWriteable;
  }

  public static boolean setmExternalStorageWriteable(boolean externalStorageWriteable) {
    mExternalStorageWriteable = externalStorageWriteable;
    return externalStorageWriteable;
  }
}
