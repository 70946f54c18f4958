/*
 * Packs a byte array into a one-entry zip archive and extracts zip archives to files, using the
 * Context for storage. zip writes the entry, named by childDir, to a temp file in the cache
 * directory and reads that file back as the result. unzip streams each entry into app-private
 * files or under dstDir, skipping entries outside dstDir, and returns null. Failures are printed
 * rather than thrown.
 */
package com.garteno.utilities.crypt;

import android.content.Context;
import android.text.TextUtils;

import com.garteno.utilities.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipCrypt extends BaseZip {

    public ZipCrypt(Context context) {
        super(context);
    }

    @Override
    public byte[] zip(byte[] srcByte, String childDir) {
        // The temp path is the same on every call, so each zip overwrites the previous archive
        // before reading it back.
        return default_zip(srcByte, childDir, FileUtil.appendPath(getContext().getCacheDir().getAbsolutePath(), "temp.abcxyz"));
    }

    @Override
    public byte[] unzip(byte[] srcByte, String dstDir) {
        return default_unzip(srcByte, dstDir);
    }

    @Override
    public byte[] unzip(byte[] srcByte) {
        // An empty dstDir sends every entry to the app's private files directory through
        // openFileOutput.
        return default_unzip(srcByte, "");
    }


    /**
     * finish marks the input complete, then deflate drains into a 1024-byte buffer until finished;
     * any exception returns the input unchanged.
     */
    private byte[] zlib_zip(byte[] input)
    {
        byte[] output;

        Deflater compressor;
        ByteArrayOutputStream bos = null;
        compressor = new Deflater();

        try {
            compressor.setInput(input);
            compressor.finish();
            bos = new ByteArrayOutputStream(input.length);

            //-- read bytes and write to output stream
            byte[] buffer = new byte[1024];
            while (!compressor.finished()) {
                bos.write(buffer, 0, compressor.deflate(buffer));
            }

            bos.flush();

            //-- return compressed bytes
            output = bos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            output = input;

        }
        finally {
            try {
                if (bos != null)
                    bos.close();

                if (input != null)
                    compressor.end();

            } catch (Exception ex) { ex.printStackTrace(); }
        }

        return output;
    }


    /**
     * Inflates in 1024-byte steps until the stream ends; on any exception the compressed input is
     * returned as is.
     */
    private byte[] zlib_unzip(byte[] input)
    {
        byte[] output;

        ByteArrayOutputStream bos = null;
        Inflater inflater = null;

        try {
            inflater = new Inflater();
            inflater.setInput(input);

            bos = new ByteArrayOutputStream(input.length);
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                bos.write(buffer, 0, inflater.inflate(buffer));
            }

            //-- return uncompressed bytes
            output = bos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            output = input;

        } finally {
            try {
                if (bos != null)
                    bos.close();

                if (inflater != null)
                    inflater.end();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

       return output;
    }



    private byte[] default_zip(byte[] data, String childDir, String tempZipFile)
    {
        ZipOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        boolean failed = false;

        try {
            outputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tempZipFile)));
            // init file input stream

            inputStream = new BufferedInputStream(new ByteArrayInputStream(data), 1024);
            // The single entry's name is childDir, so that string becomes the file name seen on
            // extraction.
            outputStream.putNextEntry(new ZipEntry(childDir));

            copyFile(inputStream, outputStream);

        } catch (Exception e) {
            e.printStackTrace();
            failed = true;

        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();

                // Closing the ZipOutputStream writes the archive's central directory, which must
                // happen before the file is read back below.
                if (outputStream != null)
                    outputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }

        // Null signals any failure, including one while closing; otherwise the result is the temp
        // file's whole content.
        return failed ? null : FileUtil.readFile(tempZipFile);
    }


    //-- dstDir is empty means in the internal directory
    private byte[] default_unzip(byte[] data, String dstDir)
    {
        ZipInputStream zis = null;
        FileOutputStream fos = null;

        try {
            zis = new ZipInputStream(new BufferedInputStream(new ByteArrayInputStream(data), 1024));
            ZipEntry zipEntry = null;

            while ((zipEntry = zis.getNextEntry()) != null) {

                if (TextUtils.isEmpty(dstDir)) {
                   // openFileOutput rejects names containing a path separator, so such an entry
                   // throws and ends the whole extraction.
                   fos = getContext().openFileOutput(zipEntry.getName(), Context.MODE_PRIVATE);

                } else {
                    // Example: with dstDir /data/out, entry a.txt resolves to /data/out/a.txt and
                    // is kept, while ../b.txt resolves to /data/b.txt and is skipped; the appended
                    // separator also rejects a sibling such as /data/outx.
                    File outFile = new File(dstDir, zipEntry.getName());
                    // skip entries that would be written outside dstDir
                    if (!outFile.getCanonicalPath().startsWith(new File(dstDir).getCanonicalPath() + File.separator)) {
                        zis.closeEntry();
                        continue;
                    }
                    fos = new FileOutputStream(outFile);
                }

                // ZipInputStream reports -1 at the end of the current entry, so copyFile copies
                // only this entry.
                copyFile(zis, fos);
                fos.close();

                zis.closeEntry();
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            try {
                if (fos != null)
                    fos.close();

                if (zis != null)
                    zis.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Copies in 1024-byte chunks until read returns -1, then flushes, leaving both streams open
     * for the caller to close.
     */
    private void copyFile(InputStream is, OutputStream os) throws IOException
    {
        byte[] buffer = new byte[1024];
        int count = 0;

        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }

        os.flush();
    }
}
