/*
 * Bound service that runs download and upload queues for clients that talk to it through
 * Messengers. A client sends SERVICE_REGISTER_ACTIVITY with an id in arg1 and its reply Messenger;
 * only registered ids receive replies. Commands go through IncomingHandler to a
 * FileUploadDownloadManager created in onCreate. The manager's callbacks come back through the
 * listener methods and are relayed, with type, status and progress in a Bundle, to the client
 * registered as PREVIEW_ACTIVITY. Unbinding stops both transfer queues.
 */
package dalnetia.v2.controller;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.SparseArray;

import dalnetia.v2.log.Log;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.util.ActivityUtils;

public class PreviewDownloadSyncService extends Service implements FileUploadDownloadManager.OnFileUploadDownloadListener {
    /**
     * Command codes that clients send to the service in msg.what.
     */
    public static final int SERVICE_REGISTER_ACTIVITY = 3;
    public static final int SERVICE_DOWNLOAD = 100;
    public static final int SERVICE_UPLOAD = 101;
    public static final int SERVICE_REMOVE_DOWNLOAD = 102;
    public static final int SERVICE_REMOVE_UPLOAD = 103;
    public static final int SERVICE_RUN_FILE = 104;
    public static final int SERVICE_REMOVE_UPLOAD_WITH_EXIST_FILEKEY = 105;
    /**
     * Reply codes the service sends to clients. PREVIEW_ACTIVITY is the client id that every
     * relayed transfer event targets.
     */
    public static final int MSG_REGISTERED_OK = 4;
    public static final int PREVIEW_ACTIVITY = 5;
    public static final int MSG_PROGRESS_CHANGE = 6;
    public static final int MSG_FINISHED_ITEM= 7;
    public static final int MSG_FAIL_ITEM = 8;
    public static final int MSG_INTERUPT = 9;
    public static final int MSG_COMPLETED_ALL = 10;
    public static final int MSG_START_DOWNLOAD_UPLOAD = 11;
    public static final int MSG_COMPLETED_REMOVE = 12;
    public static final int MSG_RE_DOWNLOAD_UPLOAD_ITEM = 13;
    public static final int MSG_COMPLETED_REMOVE_WITH_EXIST_FILE_KEY = 14;
    /**
     * Bundle keys for relayed events. SERVICE_PROGRESS holds the command argument: a percentage
     * for progress events, or SERVICE_RUN_FILE or 0 for finished and failed items.
     */
    public static final String SERVICE_BASEITEM = "baseitem";
    public static final String SERVICE_TYPE = "type";
    public static final String SERVICE_STATUS = "status";
    public static final String SERVICE_PROGRESS = "progress";

    public static final String DEFAULT_RING_STONE =
            Settings.System.DEFAULT_NOTIFICATION_URI.toString();
    // List of binding clients
    SparseArray<Messenger> mClients = new SparseArray<Messenger>();

    /**
     * Its binder is returned from onBind, so every bound client sends commands into
     * IncomingHandler.
     */
    final Messenger mRecvHandler = new Messenger(new IncomingHandler());
    FileUploadDownloadManager manager;

    @Override
    public void onCreate() {
        super.onCreate();
        // A separate manager built by its constructor, unlike the shared getInstances instance;
        // this service is its listener.
        manager = new FileUploadDownloadManager(getApplicationContext(), this);
        manager.setApp(this.getApplication());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mRecvHandler.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v("Unbind service download");
        // Called when the last client unbinds; both queues are stopped, but registered Messengers
        // stay in mClients.
        manager.stopDownload();
        manager.stopUpload();
        return super.onUnbind(intent);
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SERVICE_DOWNLOAD:
                // msg.obj carries the list object itself, which only works for a client in the
                // same process.
                ListFileFolderResponse fileList = (ListFileFolderResponse) msg.obj;
                manager.startDownloadThread(fileList);
                break;
            case SERVICE_UPLOAD:
                ListFileFolderResponse uploadFileList = (ListFileFolderResponse) msg.obj;
                manager.startUploadThread(uploadFileList);
                break;
            case SERVICE_REMOVE_DOWNLOAD:
                BaseItem downloadItem = (BaseItem) msg.obj;
                manager.removeDownloadItem(downloadItem);
                // The removal is confirmed to PREVIEW_ACTIVITY whichever client asked for it.
                sendHandler(MSG_COMPLETED_REMOVE, PREVIEW_ACTIVITY,
                        downloadItem);
                break;
            case SERVICE_REMOVE_UPLOAD:
                BaseItem uploadItem = (BaseItem) msg.obj;
                manager.removeUploadItem(uploadItem);
                sendHandler(MSG_COMPLETED_REMOVE, PREVIEW_ACTIVITY,
                        uploadItem);
                break;
            case SERVICE_REMOVE_UPLOAD_WITH_EXIST_FILEKEY:
                BaseItem uploadItem2 = (BaseItem) msg.obj;
                manager.removeUploadItemWithExistFileKey(uploadItem2);
                sendHandler(MSG_COMPLETED_REMOVE_WITH_EXIST_FILE_KEY,
                        PREVIEW_ACTIVITY,
                        uploadItem2);
                break;
            case SERVICE_REGISTER_ACTIVITY:
                // arg1 is the client id and replyTo its Messenger. Registering the same id again
                // replaces the earlier Messenger.
                mClients.put(msg.arg1, msg.replyTo);
                sendHandler(MSG_REGISTERED_OK, msg.arg1);
                break;
            default:
                super.handleMessage(msg);
            }
        }
    }

    /**
     * A message for an id with no registered client is dropped. A RemoteException, as from a dead
     * client, removes that registration.
     */
    public void sendHandler(int msgWhat, int handlerId) {
        Message msg = Message.obtain(null, msgWhat);
        try {
            Messenger client = mClients.get(handlerId);
            if (client == null)
                return;
            client.send(msg);
        } catch (RemoteException e) {
            mClients.remove(handlerId);
        }
    }

    public void sendHandler(int msgWhat, int handlerId, BaseItem object) {
        Message msg = Message.obtain(null, msgWhat);
        msg.obj = object;
        try {
            Messenger client = mClients.get(handlerId);
            if (client == null)
                return;
            client.send(msg);
        } catch (RemoteException e) {
            mClients.remove(handlerId);
        }
    }
    
    /**
     * Event form: always targets PREVIEW_ACTIVITY and packs type, status and the command value
     * into the Bundle, with the item as msg.obj.
     */
    public void sendHandler(int msgWhat, int type,int status, BaseItem object,int command) {
        Message msg = Message.obtain(null, msgWhat);
        Bundle b = new Bundle();
        msg.obj = object;
        b.putInt(SERVICE_TYPE, type);
        b.putInt(SERVICE_STATUS, status);
        b.putInt(SERVICE_PROGRESS, command);
        
        msg.setData(b);
        try {
            Messenger client = mClients.get(PREVIEW_ACTIVITY);
            if (client == null)
                return;
            client.send(msg);
        } catch (RemoteException e) {
            mClients.remove(PREVIEW_ACTIVITY);
        }
    }
    
    @Override
    public void onStartDownloadUpload(int type, BaseItem doinload_upload, int status) {
        sendHandler(MSG_START_DOWNLOAD_UPLOAD,type,status, doinload_upload,0);
    }

    @Override
    public void onProgressChanged(int type, BaseItem progress, int status) {
        // The listener's status argument goes into the SERVICE_PROGRESS slot, and the status slot
        // is sent as 0.
        sendHandler(MSG_PROGRESS_CHANGE, type,0, progress,status);
    }

    @Override
    public void onFinishedItem(int type,  BaseItem itemFInish, int status) {
        // haveNext picks SERVICE_RUN_FILE over 0 as the command. Type 2 needs the preview activity
        // on top and at most one download item in the manager. Type 1 needs only the preview
        // activity on top. Any other type sends 0.
        boolean haveNext = false;
        if(type == 2){
            if(isTheDownloadActivityRunning(this) &&manager.getDownloadItemCount()<=1){
                haveNext = true;
            }
        }
        if(type == 1){
            if(isTheDownloadActivityRunning(this)){
            haveNext = true;
            }
        }
        sendHandler(MSG_FINISHED_ITEM, type,status, itemFInish, haveNext==true?SERVICE_RUN_FILE :0);
    }

    @Override
    public void onFailItem(int type,  BaseItem itemfail, int status) {
        // Opposite of the finished case: SERVICE_RUN_FILE is sent when the preview activity is on
        // top, otherwise 0.
        boolean canRun = true;
        if(isTheDownloadActivityRunning(this)){
            canRun = false;
        }
        sendHandler(MSG_FAIL_ITEM, type,status ,itemfail, canRun ? 0 : SERVICE_RUN_FILE);
    }

    @Override
    public void onInterupt(int type, int status) {
        sendHandler(MSG_INTERUPT, type,status, null,0);
    }

    @Override
    public void onCompletedAll(int type) {
        // The cache is cleared before the completion is relayed, so the client sees
        // MSG_COMPLETED_ALL only after clearing.
        ActivityUtils.clearCache(PreviewDownloadSyncService.this);
        sendHandler(MSG_COMPLETED_ALL, type,0, null,0);
    }

    // Checks whether the preview activity is on top of the current task
    private static boolean isTheDownloadActivityRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String className = "dalnetia.v2.activity.PreviewBitmapActivity";
        // Only the single most recent task is examined; on newer Android releases this call
        // returns only the caller's own tasks.
        for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(1)) {
            if (task != null && className.equals(task.topActivity.getClassName()))
                return true;
        }
        return false;
    }

    @Override
    public void onReDownloadUploadItem(int type,  BaseItem item) {
        sendHandler(MSG_RE_DOWNLOAD_UPLOAD_ITEM, type,0, item,0);
    }

}
