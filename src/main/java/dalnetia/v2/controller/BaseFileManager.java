/*
 * Manages files under the directory held in path, which this class reads but never assigns, so it
 * must be set before any name-based method runs. Callers pass bare file names that are appended
 * straight onto path, and each method builds a fresh File from that string, so the two path fields
 * are the only state kept. Besides listing, checking, sizing and clearing entries, it writes
 * streams to disk, decodes images, and deletes, renames or copies files given by full path.
 */
package dalnetia.v2.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import dalnetia.v2.log.Log;
import dalnetia.v2.pref.Prefs;

import com.pelnoria.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaseFileManager {

    /**
     * Directory prefix for the name-based methods; it must end with a separator because names are
     * joined without one, e.g. "/a/b/" plus "x.jpg" gives "/a/b/x.jpg" while "/a/b" would give
     * "/a/bx.jpg".
     */
    protected String path;
    protected String root_path;

    public BaseFileManager(Context context){
        Log.v("Environment.getExternalStorageDirectory() : "
                + Environment.getExternalStorageDirectory().getAbsolutePath());
        // Joins cache dir, app name, stored domain and stored id, ending in a slash so names can
        // be appended; for cache dir "/c", name "A", domain "d" and id "u" this is "/c/A/d/u/".
        root_path = context.getExternalCacheDir() + "/" + context.getString(R.string.app_name) +"/"+ Prefs.getPreferren(context, "cloudisk_domain")+
                "/" + Prefs.getPreferren(context, "cloudisk_id")+ "/";
    }

    public void clearCached(){
        // Deletes only the direct entries; a subdirectory that still has contents stays because
        // File.delete fails on non-empty directories, and failures are not reported.
        File file =  new File(path);
        if(file.exists()){
            String[] list = file.list();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    File file2 = new File( path + list[i]);
                    file2.delete();
                }
            }

        }
    }

    /**
     * Returns bare entry names, not full paths, or null when the directory is absent; File.list
     * can also yield null on an I/O error.
     */
    public String[] getFileNames(){
        File file =  new File(path);
        if(file.exists()){
            return file.list();
        }else{
            return null;
        }
    }

    public boolean isExist(String fileName){
        File file =  new File(path +fileName);
        return file.exists();
    }

    /**
     * Returns "" rather than null for a missing file, so callers test for emptiness.
     */
    public String getSDCardPath(String fileName){
        File file =  new File(path +fileName);
        if(file.exists()){
            return file.getPath();
        }else{
            return "";
        }
    }
    /**
     * File.length gives 0 for a missing file, so a zero size does not tell absence from an empty
     * file.
     */
    public long getSizeFile(String fileName){
        File file =  new File(path +fileName);
        return file.length();
    }
    /**
     * Copies the stream into path + fileName in 1 KB chunks, replacing any existing file, and
     * closes the input stream as well, so the caller hands over ownership of it.
     */
    public void storeFile(String fileName, InputStream is)
            throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path + fileName);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);

            }
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }
    /**
     * Same copy as storeFile, but to a caller-given full path instead of one under path.
     */
    public void storeFileWithFullPath(String fullpath, InputStream is) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fullpath);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);

            }
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }
    /**
     * Returns null when the file is missing, cannot be decoded, or decoding runs out of memory;
     * the OutOfMemoryError is swallowed and a garbage collection requested.
     */
    public Bitmap readFile(String fileName) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // inPurgeable lets the platform reclaim the pixel memory under pressure on releases
            // before Lollipop; later releases ignore it.
            opt.inPurgeable = true;
            bitmap = BitmapFactory.decodeFile(path + fileName,
                    opt);

        } catch (OutOfMemoryError e) {
            System.gc();
        } finally {
            System.gc();
        }
        return bitmap;
    }
    /**
     * Removes a file or a whole tree; children are deleted first by recursion because a directory
     * can only be deleted once empty.
     */
    public void removeFile(String fullpath) {

        File f =  new File(fullpath);
        if(f.exists()){

            if(f.isDirectory()){
                File[] files = f.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        removeFile(file.getAbsolutePath());
                    }
                }


            }
            f.delete();
        }
    }

    /**
     * Does nothing if the old path is missing; the success flag of renameTo is not passed back to
     * the caller.
     */
    public void renameFile(String oldpath,String newpath){
        File oldF =  new File(oldpath);
        File newF =  new File(newpath);
        if(oldF.exists()){
            oldF.renameTo(newF);
        }


    }

    public void copyfile(String fromFile, String toFile) {
        try {

            File fromFile2 = new File(fromFile);
            File toFiles = new File(toFile);
            // Comparing canonical files catches one file reached by two different paths; opening
            // the output would otherwise truncate the source before it is read.
            if (fromFile2.getCanonicalFile().equals(toFiles.getCanonicalFile())) {
                return;
            }
            InputStream input = new FileInputStream(fromFile2);
            try {
                OutputStream output = new FileOutputStream(toFiles);
                try {
                    byte[] buf = new byte[1024 * 4];
                    int bytesRead;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


}
