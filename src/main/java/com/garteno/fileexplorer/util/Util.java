package com.garteno.fileexplorer.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garteno.fileexplorer.R;
import com.garteno.fileexplorer.model.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * File helpers of the file explorer. The paste source and its mode are kept here, shared by every
 * screen: copy or cut sets them, and a paste reads them.
 */
public class Util {

    /**
     * The file or folder to paste, or null when nothing was copied or cut.
     */
    private static File fileToPaste;
    /**
     * 0: copy, 1: move.
     */
    private static int pasteMode = 0;

    public static synchronized void setPasteSrcFile(File f, int mode) {
        fileToPaste = f;
        pasteMode = mode;
    }

    public static synchronized File getFileToPaste() {
        return fileToPaste;
    }

    public static synchronized int getPasteMode() {
        return pasteMode;
    }

    /**
     * True when a copied or cut file still exists and dir is a folder that can be written to.
     */
    public static boolean canPaste(File dir) {
        File src = getFileToPaste();
        return src != null && src.exists() && dir != null && dir.isDirectory() && dir.canWrite();
    }

    /**
     * Copies (mode 0) or moves (mode 1) the paste source into destDir under its own name. Fails
     * when that name is already taken there or when a folder would go inside itself. A move first
     * tries a rename and falls back to copy and delete. An aborted or failed copy removes what it
     * had written.
     */
    public static boolean paste(int mode, File destDir, AbortionFlag flag) {
        File src = getFileToPaste();
        if (src == null || !src.exists() || destDir == null || !destDir.isDirectory()) {
            return false;
        }
        File target = new File(destDir, src.getName());
        if (target.exists()) {
            return false;
        }
        try {
            String srcPath = src.getCanonicalPath();
            String destPath = destDir.getCanonicalPath();
            if (destPath.equals(srcPath) || destPath.startsWith(srcPath + File.separator)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        if (mode == 1 && src.renameTo(target)) {
            return true;
        }
        if (!copy(src, target, flag)) {
            delete(target);
            return false;
        }
        if (mode == 1) {
            return delete(src);
        }
        return true;
    }

    private static boolean copy(File src, File dst, AbortionFlag flag) {
        if (flag != null && flag.isAborted()) {
            return false;
        }
        if (src.isDirectory()) {
            if (!dst.mkdir()) {
                return false;
            }
            File[] children = src.listFiles();
            if (children == null) {
                return false;
            }
            for (File child : children) {
                if (!copy(child, new File(dst, child.getName()), flag)) {
                    return false;
                }
            }
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[1024 * 8];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (flag != null && flag.isAborted()) {
                    return false;
                }
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. True when nothing is left.
     */
    public static boolean delete(File f) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return f.delete() || !f.exists();
    }

    /**
     * Creates the folder name inside path. An empty name creates nothing.
     */
    public static boolean mkDir(String path, CharSequence name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.toString().trim())) {
            return false;
        }
        return new File(path, name.toString().trim()).mkdir();
    }

    /**
     * The filesystem root is the only folder without a parent.
     */
    public static boolean isRoot(File dir) {
        return dir.getParent() == null;
    }

    /**
     * A path that cannot be read is protected: it is neither listed, opened nor changed.
     */
    public static boolean isProtected(File path) {
        return !path.canRead();
    }

    /**
     * True for the external storage root itself.
     */
    public static boolean isSdCard(File f) {
        try {
            return f.getCanonicalFile().equals(
                    Environment.getExternalStorageDirectory().getCanonicalFile());
        } catch (IOException e) {
            return f.getAbsolutePath().equals(
                    Environment.getExternalStorageDirectory().getAbsolutePath());
        }
    }

    public static File getDownloadsFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static File getDcimFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /**
     * The folder icon for a folder; for a file the etc_ drawable named after its extension in
     * lower case ("a.PDF" gives etc_pdf), or etc_default when there is none.
     */
    public static int getIcon(Context context, File f) {
        if (f.isDirectory()) {
            return R.drawable.etc_folder;
        }
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            int id = context.getResources().getIdentifier(
                    "etc_" + name.substring(dot + 1).toLowerCase(), "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return R.drawable.etc_default;
    }

    /**
     * The line under a row's name: size and date of change for a file, the date of change alone
     * for a folder.
     */
    public static String prepareMeta(FileItem item, Context context) {
        File f = item.getPath();
        String date = formatDate(f.lastModified(), context);
        if (f.isDirectory()) {
            return date;
        }
        return Formatter.formatFileSize(context, f.length()) + "  " + date;
    }

    /**
     * Lines of the properties dialog: path, size or number of items, and date of change.
     */
    public static CharSequence[] getFileProperties(FileItem item, Context context) {
        File f = item.getPath();
        String size;
        if (f.isDirectory()) {
            String[] children = f.list();
            size = "Items: " + (children == null ? 0 : children.length);
        } else {
            size = "Size: " + Formatter.formatFileSize(context, f.length());
        }
        return new CharSequence[] {
                "Path: " + f.getAbsolutePath(),
                size,
                "Modified: " + formatDate(f.lastModified(), context)
        };
    }

    private static String formatDate(long time, Context context) {
        Date date = new Date(time);
        return DateFormat.getDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Hides the soft keyboard from the focused view, or from the window when nothing has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
