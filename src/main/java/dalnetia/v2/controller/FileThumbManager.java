/*
 * Singleton that owns the thumb/ folder under root_path, creating it when first built, and deletes
 * a single thumbnail by its file name inside that folder.
 */
package dalnetia.v2.controller;

import android.content.Context;

import java.io.File;

public class FileThumbManager extends BaseFileManager{
	
	private static FileThumbManager instance;
	
	public FileThumbManager(Context context) {
		super(context);
		path = root_path + "thumb/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	public static FileThumbManager getInstance(Context  context) {
		if (instance == null) {
			instance = new FileThumbManager(context);
		}
		return instance;
	}
	
	public void removeFileThumb(String name) {
		removeFile(path + name);
	}

}
