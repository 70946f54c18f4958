/*
 * Loads every regular file under a root directory as one flat list. buildList walks the tree
 * recursively from rootPath and collects the files, so the caller never sees any directory
 * entries.
 */
package dalnetia.v2.loader;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class FileDownloadLoader<E> extends AbstractDataLoader {
	private String rootPath;
	
	public FileDownloadLoader(Context context, String rootPath) {
		super(context);
		this.rootPath = rootPath;
	}

	@Override
	protected List buildList() {
		File file = new File(rootPath);
		List listData = getListFiles(file);
		return listData;
	}
	
	private List<File> getListFiles(File parentDir) {
        Vector<File> inFiles = new Vector<File>();
        File[] files = parentDir.listFiles();
        // missing or unreadable directory
        if (files == null) {
            return inFiles;
        }
        for (File file : files) {
            // A directory is not added itself; only its contents are merged in. An empty folder
            // therefore adds nothing, and a nested file appears at any depth.
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                inFiles.add(file);
            }
        }
        return inFiles;
    }
}
