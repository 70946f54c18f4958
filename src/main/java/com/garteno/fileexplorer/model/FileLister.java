package com.garteno.fileexplorer.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the children of one folder: folders first, then files, each group by name ignoring case.
 * It also tells whether the folder holds a ".nomedia" file, which keeps it out of the media scanner.
 */
public class FileLister {

    private List<FileItem> listFileChild = new ArrayList<FileItem>();
    private boolean excFromMedia;

    /**
     * With foldersOnly, files are left out. A folder that cannot be read gives an empty list.
     */
    public FileLister(File dir, boolean foldersOnly) {
        excFromMedia = new File(dir, ".nomedia").exists();
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                if (lhs.isDirectory() != rhs.isDirectory()) {
                    return lhs.isDirectory() ? -1 : 1;
                }
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        for (File child : children) {
            if (foldersOnly && !child.isDirectory()) {
                continue;
            }
            listFileChild.add(new FileItem(child.getAbsolutePath()));
        }
    }

    public List<FileItem> getListFileChild() {
        return listFileChild;
    }

    public boolean isExcFromMedia() {
        return excFromMedia;
    }
}
