package com.garteno.fileexplorer.model;

import java.io.File;

/**
 * One entry of a folder listing. Two items are equal when they point at the same path, so a new
 * FileItem built from a path finds the listed entry with indexOf.
 */
public class FileItem {

    private File path;

    public FileItem(String absolutePath) {
        path = new File(absolutePath);
    }

    public File getPath() {
        return path;
    }

    /**
     * The last part of the path; the filesystem root gives "".
     */
    public String getName() {
        return path.getName();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileItem)) {
            return false;
        }
        return path.equals(((FileItem) obj).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
