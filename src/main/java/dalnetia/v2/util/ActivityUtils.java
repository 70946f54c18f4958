/*
 * Static helpers that launch intents to capture photos or video, pick media or files, open, share
 * or broadcast, and check for or install a companion note app. Photo capture shares state through
 * outputFileUri and the "F" preferences entry "file": generateFilePath writes both, and the
 * getOutputFilePath methods read the field, falling back to the preference when the field is null.
 * Opening a file first resolves a MIME type. If no app can handle that type, the helper sends the
 * user to a store page for a known viewer, or shows an error toast.
 */
package dalnetia.v2.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import dalnetia.v2.custom.fileexplorer.FileChooserActivity;
import dalnetia.v2.custom.fileexplorer.utils.FileUtils;

import com.garteno.android.mediachoice.activity.MediaChooserActivity;
import com.garteno.utilities.utils.Debug;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import webdisk.globalgroupware.com.vn.hp.R;

public class ActivityUtils {
    /**
     * Holds a plain file path, not a Uri string. It is set by generateFilePath and restored from
     * preferences when null.
     */
    public static String outputFileUri;
    public static String NotePackageId = "com.miraria.android.painting";
    /**
     * The lowest note-app version that isPackageInstalled accepts as installed.
     */
    public static String NOTE_VESION = "1.0.0.5";
    public static String GroupwarePackageId = "com.Miraria.GlobalGroupware";
    public static int NOTE_REQUEST = 113;
    /**
     * The only key in getSpecialAppIds, used to pick a store page when no viewer for this type is
     * installed.
     */
    public static final String MIME_TYPE_HWP = "application/haansofthwp";

    /**
     * Deletes the last capture file. A null outputFileUri makes new File throw inside the try, so
     * the error is only logged.
     */
    public static void clearCache(Context context) {
        try {
            Debug.e("ActivityUtils","clearCache() - outputFileUri: "+outputFileUri);
            File f = new File(outputFileUri);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the direct children of tmp_dalnetia. A non-empty subdirectory stays, since
     * File.delete fails on it. Any exception is only logged.
     */
    public static void clearAllCache(Context context) {
        try {
            String path = context.getExternalFilesDir(null).getAbsolutePath() + "/tmp_dalnetia";
            File f = new File(path);
            if (f.exists()) {
                File[] childs = f.listFiles();
                for (int i = 0; i < childs.length; i++) {
                    childs[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the folder and an empty target file for a camera capture, then records the path both
     * in memory and in preferences.
     */
    private static void generateFilePath(Context context) {
        String path = context.getExternalFilesDir(null).getAbsolutePath() + "/tmp_dalnetia";
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        // Names the file by the current time, for example tmp_dalnetia/1700000000000.jpg, so each
        // capture gets a fresh file.
        path += "/" + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        try {
            // A failure here is only logged, and the path is still recorded below.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputFileUri = path;
        saveFilePath(context, path);
    }

    public static void saveFilePath(Context context, String path) {
        // commit writes synchronously, so the path is already saved before the camera starts.
        // getOutputFilePath can then recover it after the process restarts and the static field is
        // null.
        SharedPreferences.Editor editor = context.getSharedPreferences("F", Context.MODE_PRIVATE).edit();
        editor.putString("file", path);
        editor.commit();
    }

    public static Uri getOutputFilePath(Context context) {
        if (outputFileUri == null) {
            outputFileUri = context.getSharedPreferences("F", Context.MODE_PRIVATE).getString("file", "");
        }
        return Uri.fromFile(new File(outputFileUri));
    }

    /**
     * Returns a content Uri from the FileProvider with authority packageName + ".fileprovider".
     * getUriForFile throws IllegalArgumentException for files outside the provider's configured
     * paths.
     */
    public static Uri getOutputFilePathWithProvider(Context context) {
        if (outputFileUri == null) {
            outputFileUri = context.getSharedPreferences("F", Context.MODE_PRIVATE).getString("file", "");
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(outputFileUri));
    }

    public static void startCapturePhoto(Activity activity, int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Must run before getOutputFilePathWithProvider, which reads the path this sets. The write
        // grant lets the camera app write into that content Uri.
        generateFilePath(activity);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputFilePathWithProvider(activity));
        takePictureIntent.putExtra("return-data", true);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(takePictureIntent, requestCode);
    }

    public static void startCaptureVideo(Activity activity, int requestCode) {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        activity.startActivityForResult(takeVideoIntent, requestCode);
    }

    public static void startTakePhoto(Activity activity, int requestCode) {
        Intent mediaIntent = new Intent(activity, MediaChooserActivity.class);
        mediaIntent.setAction(Intent.ACTION_PICK);
        mediaIntent.setType("image/*");
        activity.startActivityForResult(mediaIntent, requestCode);
    }

    public static void startEtc(Activity activity, int requestCode) {
        // From API 30 the system picker is used; older versions use the in-app
        // FileChooserActivity.
        if (Build.VERSION.SDK_INT >= 30) {
            startGetFileFromNativeLibrary(activity,requestCode);
        } else {
            Intent mediaIntent = new Intent(activity, FileChooserActivity.class);
            activity.startActivityForResult(mediaIntent, requestCode);

        }
    }
    /**
     * Lets the user pick several documents of any type through a chooser titled with
     * popup_file_explorer.
     */
    public static void startGetFileFromNativeLibrary(Activity activity, int requestCode){
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.popup_file_explorer)),
                requestCode);
    }
    /**
     * A single-pick variant with no chooser wrapper.
     */
    public static void startViewFileExplorer(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startTakeVideo(Activity activity, int requestCode) {
        Intent mediaIntent = new Intent(activity, MediaChooserActivity.class);
        mediaIntent.setAction(Intent.ACTION_PICK);
        mediaIntent.setType("video/*");
        activity.startActivityForResult(mediaIntent, requestCode);
    }

    public static void startExecuteFile(Activity context, String filePath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = new File(filePath);
        MimeTypeMap.getSingleton();
        String mimeType = FileUtils.getMimeType(context, file);
        if ("*/*".equals(mimeType) && !TextUtils.isEmpty(getMimeType(filePath))) {
            mimeType = getMimeType(filePath);
        }
        // A null type means no viewer can be targeted, so only a short error toast is shown.
        if (mimeType != null) {
            try {
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), mimeType);
                context.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                // When no activity handles the type, a mapped type such as the HWP type opens the
                // store page for its viewer. Every other type logs the error and shows a toast.
                final String appPackageName = getSpecialAppIds().get(mimeType);
                if (appPackageName != null) {
                    // No app installed to open the file, redirects to google
                    // play to download a suitable app.
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse("market://details?id=" + appPackageName));
                    context.startActivity(intent2);
                    Toast.makeText(context, R.string.install_hwp_file_viewer, Toast.LENGTH_LONG).show();
                } else {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.download_open_file_error_message, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(context, R.string.download_open_file_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as the path variant, but the given Uri is used as is, with no image-header
     * fallback for the type.
     */
    public static void startExecuteFile(Activity context, Uri fileUri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MimeTypeMap.getSingleton();
        String mimeType = FileUtils.getMimeType(context, fileUri);
        if (mimeType != null) {
            try {
                intent.setDataAndType(fileUri, mimeType);
                context.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                final String appPackageName = getSpecialAppIds().get(mimeType);
                if (appPackageName != null) {
                    // No app installed to open the file, redirects to google
                    // play to download a suitable app.
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse("market://details?id=" + appPackageName));
                    context.startActivity(intent2);
                    Toast.makeText(context, R.string.install_hwp_file_viewer, Toast.LENGTH_LONG).show();
                } else {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.download_open_file_error_message, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(context, R.string.download_open_file_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new map on each call. Only the HWP MIME type maps to a store package.
     */
    private static Map<String, String> getSpecialAppIds() {
        Map<String, String> mapSpecialAppIds = new HashMap<String, String>();
        mapSpecialAppIds.put(MIME_TYPE_HWP, "com.infraware.office.link");
        return mapSpecialAppIds;
    }

    public static void shareFile(Activity context, File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(shareIntent);
    }

    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. The content Uri
     * plus the read grant let the receiving app open the file.
     */
    public static void shareFile(Context context, File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        context.startActivity(shareIntent);
    }

    public static void sendBroadcastLogin(Context context, String key) {
        Intent intent = new Intent();
        intent.setAction("webdisk.globalgroupware.com.vn.hp.login");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_value", key);
        context.sendBroadcast(intent);
    }

    public static void startNote(Activity context) {
        // Launches the note app only if it is present at NOTE_VESION or newer. Otherwise it opens
        // the app's store page.
        if (ActivityUtils.isPackageInstalled(NotePackageId, context)) {
            Intent noteIntent = new Intent("com.miraria.note");
            Bundle data = new Bundle();
            data.putBoolean("formDalneTia", true);
            noteIntent.putExtras(data);
            context.startActivityForResult(noteIntent, NOTE_REQUEST);
        } else {
            Intent gotoMarket = new Intent(Intent.ACTION_VIEW);
            gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            gotoMarket.setData(Uri.parse("market://details?id=" + NotePackageId));
            context.startActivity(gotoMarket);
        }
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            PackageInfo infor = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            String currentVersion = NOTE_VESION;
            String packageVersion = infor.versionName;
            int result = compareVersion(packageVersion, currentVersion);
            if (result != -1) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * Returns -1, 0 or 1 after comparing dot-separated numeric fragments. "1.0.10" vs "1.0.9"
     * differs at index 2, and 10 > 9 gives 1. If one list is a prefix of the other, the longer one
     * counts as newer, so "1.0" vs "1.0.0" gives -1. A non-numeric fragment makes Integer.valueOf
     * throw NumberFormatException.
     */
    private static int compareVersion(String version1, String version2) {
        String[] fragments1 = version1.split("\\.");
        String[] fragments2 = version2.split("\\.");

        // Skip the equal leading fragments
        int pos = 0;
        while (pos < fragments1.length && pos < fragments2.length
                && fragments1[pos].equals(fragments2[pos])) {
            pos++;
        }
        if (pos < fragments1.length && pos < fragments2.length) {
            return Integer.signum(Integer.valueOf(fragments1[pos]).compareTo(Integer.valueOf(fragments2[pos])));
        }
        return Integer.signum(fragments1.length - fragments2.length);
    }


    private static String getMimeType(String imgPath) {
        // Decode only the image header to read its MIME type
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imgPath, bmOptions);

        // Null when the file cannot be decoded as an image, which the caller treats like an empty
        // string.
        return bmOptions.outMimeType;
    }

}
