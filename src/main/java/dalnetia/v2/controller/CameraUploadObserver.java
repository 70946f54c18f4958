/*
 * Watches the external image store and uploads fresh photos through a FileUploadDownloadManager
 * that reports back to this object. On each change, or on a direct call, it reads the live network
 * state and the auto-upload and Wi-Fi-only preferences, stops if uploads are off or only mobile
 * data is up while Wi-Fi-only is set, and otherwise queues each selected image as a one-item
 * upload. imagePaths remembers what detectAndUploadPhoto already queued, so repeated notifications
 * for one photo upload it once. When the manager reports everything completed or an interruption,
 * the optional ICompletedEvent is told.
 */
package dalnetia.v2.controller;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FileItemModel;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.pref.Prefs;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CameraUploadObserver extends ContentObserver implements FileUploadDownloadManager.OnFileUploadDownloadListener {


    /**
     * Paths already queued by detectAndUploadPhoto; entries are never removed for the life of this
     * observer.
     */
    Set<String> imagePaths;
    private Context context;
    Uri sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private FileUploadDownloadManager uploadDownloadManager;
    private ConnectivityManager manager;
    /**
     * Last seen connection state; a type for which getNetworkInfo returns null keeps its earlier
     * value, false at first.
     */
    private boolean is3G, isWifi;
    private ICompletedEvent event;
    private ListFileFolderResponse listFileFolderResponse;
    private boolean allowToUpload = true;
    public CameraUploadObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
        imagePaths = new HashSet<>();
        uploadDownloadManager = new FileUploadDownloadManager(context, this);
    }

    /**
     * selfChange is ignored; every notification rescans using the current time.
     */
    @Override
    public void onChange(boolean selfChange) {
        long currentTime = System.currentTimeMillis();
        detectAndUploadPhoto(currentTime);
    }

    public void setEvent(ICompletedEvent event) {
        this.event = event;
    }

    /**
     * Returns true if at least one image was queued in this call. A row counts when its
     * DATE_ADDED, in seconds, is under 10 seconds before currentTime, in milliseconds: for
     * currentTime 1700000012000 and DATE_ADDED 1700000005 the age is 1700000012 - 1700000005 = 7,
     * so it is queued once.
     */
    public boolean detectAndUploadPhoto(long currentTime){
        Log.d("upload_dbg","===============New capture taken========================");
        boolean result = false;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        // Queries every image with no projection or filter, ordered by DATE_MODIFIED; the age
        // filter is applied row by row below.
        CursorLoader loader = new CursorLoader(context, sourceUri, projection,
                selection, selectionArgs,
                MediaStore.Images.Media.DATE_MODIFIED);
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
            is3G = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
            isWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        Log.d("upload_dbg", "===============Network status ======  3G  =====" + is3G + "  isWifi " + isWifi);
        // This local string shadows the isWifi field, so the live Wi-Fi state is read as
        // this.isWifi in the check below.
        String isWifi = Prefs.getPreferren(context, "cloudisk_upload_wifi");
        String isAutoUpload = Prefs.getPreferren(context, "cloudisk_auto_upload");
        // Auto-upload counts as on for any stored value other than null, empty or "false";
        // otherwise nothing is queued and false is returned.
        if(isAutoUpload != null && !isAutoUpload.equals("")&& !isAutoUpload.equals("false")){
            allowToUpload = true;
            // Wi-Fi only upload while on mobile data: skip
            if (is3G && !this.isWifi && isWifi != null && !isWifi.equals("") && !isWifi.equals("false")) {
                allowToUpload = false;
                result = false;
                Log.d("upload_dbg", "===============Allow to upload ============" + allowToUpload);
                return result;
            }

            // loadInBackground runs the query synchronously on the calling thread.
            Cursor cursor = loader.loadInBackground();
            result = false;
            if (cursor != null && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    String time = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // only images added within the last 10 seconds and not uploaded yet
                    if ((currentTime / 1000 - Long.valueOf(time)) < 10L && !imagePaths.contains(data)) {
                        // Recording the path before uploading keeps a second notification for the
                        // same photo from queuing it again.
                        imagePaths.add(data);
                        Log.d("upload_dbg", "==================Upload  Name " + displayName + "  time  " + time + "  data " + data);
                        startUpload(data);
                        result = true;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Uploads each given path under the same preference and network checks, skipping both the
     * 10-second test and imagePaths; the image query only confirms the store has rows. Returns
     * true whenever those checks pass and the store is non-empty, even if paths is empty.
     */
    public boolean detectAndUploadPhotoWithPaths(Set<String> paths){
        Log.d("upload_dbg","===============New capture taken========================");
        boolean result = false;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        CursorLoader loader = new CursorLoader(context, sourceUri, projection,
                selection, selectionArgs,
                MediaStore.Images.Media.DATE_MODIFIED);
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
            is3G = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
            isWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        Log.d("upload_dbg", "===============Network status ======  3G  =====" + is3G + "  isWifi " + isWifi);
        String isWifi = Prefs.getPreferren(context, "cloudisk_upload_wifi");
        String isAutoUpload = Prefs.getPreferren(context, "cloudisk_auto_upload");
        if(isAutoUpload != null && !isAutoUpload.equals("")&& !isAutoUpload.equals("false")){
            allowToUpload = true;
            if (is3G && !this.isWifi && isWifi != null && !isWifi.equals("") && !isWifi.equals("false")) {
                allowToUpload = false;
                result = false;
                Log.d("upload_dbg", "===============Allow to upload ============" + allowToUpload);
                return result;
            }

            Cursor cursor = loader.loadInBackground();
            result = false;
            if (cursor != null && cursor.getCount() > 0) {
                Iterator<String> iterator = paths.iterator();
                while (iterator.hasNext()) {
                    String filepath = iterator.next();
                    startUpload(filepath);
                }
                result = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds a fresh one-item list per image, so each startCameraUploadThread call receives a
     * single file, with its byte length as a string and its absolute path.
     */
    private void startUpload(String path) {
        listFileFolderResponse = new ListFileFolderResponse();
        File file = new File(path);
        FileItemModel model = new FileItemModel();
        model.makeFullPriv();
        model.mSize = "" + file.length();
        model.mName = file.getName();
        model.mPKey = "my";
        model.fullPath = file.getAbsolutePath();
        model.mWaitingUploadToSDCard = true;
        listFileFolderResponse.addItem(model);
        uploadDownloadManager.startCameraUploadThread(listFileFolderResponse);
    }

    /**
     * Clearing event first means no finished() callback fires for the uploads being stopped.
     */
    public void abort(){
        event = null;
        uploadDownloadManager.stopCameraUpload();
    }

    @Override
    public void onStartDownloadUpload(int uuid, BaseItem item, int queuePosition) {

    }

    @Override
    public void onFailItem(int uuid, BaseItem item, int queuePosition) {

    }

    @Override
    public void onProgressChanged(int uuid, BaseItem item, int percent) {
        dalnetia.v2.log.Log.v("upload ...  " + percent + "   %");
    }

    @Override
    public void onFinishedItem(int uuid, BaseItem item, int queuePosition) {

    }

    /**
     * Completion and interruption both end in finished(), so a waiting caller is released either
     * way.
     */
    @Override
    public void onCompletedAll(int uuid) {
        dalnetia.v2.log.Log.v("Upload completed !");
        if(event != null){
            event.finished();
        }

    }

    @Override
    public void onReDownloadUploadItem(int uuid, BaseItem item) {

    }

    @Override
    public void onInterupt(int uuid, int code) {
        dalnetia.v2.log.Log.v("onInterupt" + code);
        if(event != null){
            event.finished();
        }
    }

    /**
     * Callback for the end of an upload batch, whether it completed or was interrupted.
     */
    public interface ICompletedEvent{
        void finished();
    }
}
