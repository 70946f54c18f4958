package dalnetia.v2.custom.fileexplorer;

import java.io.File;

/**
 * One row of FileListAdapter: a file or folder and whether the user has checked it.
 */
public class ItemModel {
	public boolean isCheck = false;
	private File file;

	public ItemModel(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
