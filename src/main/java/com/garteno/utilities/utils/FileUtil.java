package com.garteno.utilities.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 파일 관련 유틸
 */
public class FileUtil {

    private static final String AUTHORITY_EXTERNAL_STORAGE = "com.android.externalstorage.documents";
    private static final String AUTHORITY_DOWNLOADS = "com.android.providers.downloads.documents";
    private static final String AUTHORITY_MEDIA = "com.android.providers.media.documents";

    /**
     * 경로 합치기
     *
     * Joins a directory and a child name with one separator, e.g. ("/data/cache", "a.zip") gives
     * "/data/cache/a.zip".
     */
    public static String appendPath(String dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * 파일 읽기
     *
     * @return the whole content of the file, or null when it cannot be read
     */
    public static byte[] readFile(String path) {
        InputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 확장자 가져오기
     *
     * Returns the text from the last dot of the file name on, dot included and case kept:
     * "/sdcard/Report.PDF" gives ".PDF". No dot in the name gives "".
     */
    public static String getExtensionOfFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        int index = name.lastIndexOf(".");
        if (index < 0) {
            return "";
        }
        return name.substring(index);
    }

    /**
     * True for a Uri of the media documents provider whose document type is "document" (files of
     * the Downloads/Documents roots, which are not image, video or audio), e.g.
     * content://com.android.providers.media.documents/document/document%3A1234.
     */
    public static boolean isMediaDocumentTypeDocument(Uri uri) {
        if (uri == null || !AUTHORITY_MEDIA.equals(uri.getAuthority())) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2 || !"document".equals(segments.get(0))) {
            return false;
        }
        return "document".equals(segments.get(1).split(":")[0]);
    }

    /**
     * 파일 이름 (OpenableColumns.DISPLAY_NAME), or null when the provider has none.
     */
    public static String getName(Context context, Uri uri) {
        return queryOpenable(context, uri, OpenableColumns.DISPLAY_NAME);
    }

    /**
     * 파일 크기 in bytes as text (OpenableColumns.SIZE), "0" when the provider does not know it.
     */
    public static String getSize(Context context, Uri uri) {
        String size = queryOpenable(context, uri, OpenableColumns.SIZE);
        return TextUtils.isEmpty(size) ? "0" : size;
    }

    /**
     * Resolves a picked Uri to a file path: document Uris of the external storage, downloads and
     * media providers, content Uris with a _data column, and file Uris. Returns null when no path
     * can be found.
     */
    public static String getRealFilePathFromCameraV2(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");

            if (AUTHORITY_EXTERNAL_STORAGE.equals(authority)) {
                // "primary:DCIM/a.jpg" is relative to the primary external storage.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if (AUTHORITY_DOWNLOADS.equals(authority)) {
                // Newer downloads providers give "raw:/storage/..." ids that already hold the path.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                // Android 10+ gives "msf:<id>" ids for files of the Downloads collection, ids of the
                // media store's files table.
                if ("msf".equals(split[0]) && split.length > 1) {
                    return getDataColumn(context, MediaStore.Files.getContentUri("external"),
                            MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (AUTHORITY_MEDIA.equals(authority)) {
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                if (split.length < 2) {
                    return null;
                }
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                        new String[]{split[1]});
            }
            return null;
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.MediaColumns.DATA;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // the provider may refuse the _data column; no path then
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private static String queryOpenable(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
