/*
 * Runs file transfers inside a bound Android service and reports their events to registered
 * clients over Messenger. A client binds, then sends SERVICE_REGISTER_ACTIVITY with its id in arg1
 * and its own Messenger in replyTo. After that it sends download, upload or remove requests, and
 * IncomingHandler passes them to a FileUploadDownloadManager created in onCreate. The manager
 * reports back through the listener methods below. Each of them packs type, status, item and
 * progress into a Message for the client registered under MAIN_ACTIVITY. Finished and failed items
 * may also post a system notification when none of the listed activities is in front. The client
 * map is shared by the handler and all senders, and a client whose send fails is dropped from it.
 */
package dalnetia.v2.controller;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;

import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.log.Log;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.receiver.C2DMReceiver;
import dalnetia.v2.receiver.ShareImageReciever;
import dalnetia.v2.util.ActivityUtils;
import com.garteno.android.painting.utils.BitmapUtils;
import dalnetia.v2.util.TextUtils;

import com.pelnoria.R;

import java.util.List;

public class DownloadUploadService extends Service implements FileUploadDownloadManager.OnFileUploadDownloadListener {
	
	/**
	 * What codes: SERVICE_REGISTER_ACTIVITY and the SERVICE_ request codes come in, and the MSG_
	 * codes are sent out to clients.
	 */
	public static final int SERVICE_REGISTER_ACTIVITY 	= 0x3;
	public static final int MSG_REGISTERED_OK 			= 0x4;
	
	/**
	 * Client id that receives all listener events and remove confirmations, so a client must
	 * register with this arg1 to get them.
	 */
	public static final int MAIN_ACTIVITY = 0x5;
	
	public static final int MSG_PROGRESS_CHANGE 	= 0x6;
	public static final int MSG_FINISHED_ITEM 		= 0x7;
	public static final int MSG_FAIL_ITEM 			= 0x8;
	public static final int MSG_INTERUPT 			= 0x9;
	public static final int MSG_COMPLETED_ALL 		= 0xA;
	public static final int MSG_START_DOWNLOAD_UPLOAD = 0xB;
	public static final int MSG_COMPLETED_REMOVE = 0xC;
	public static final int MSG_RE_DOWNLOAD_UPLOAD_ITEM = 0xD;
	
	/**
	 * SERVICE_BASEITEM is the intent extra key for the item in notification intents; the other
	 * three are Bundle keys filled by the five-argument sendHandler.
	 */
	public static final String SERVICE_BASEITEM = "baseitem";
	public static final String SERVICE_STATUS = "status";
	public static final String SERVICE_PROGRESS = "progress";
	public static final String SERVICE_TYPE = "type";
	
	public static final int SERVICE_DOWNLOAD 		= 0x64;
	public static final int SERVICE_UPLOAD   		= 0x65;
	public static final int SERVICE_REMOVE_DOWNLOAD	= 0x66;
	public static final int SERVICE_REMOVE_UPLOAD   = 0x67;
	/**
	 * IncomingHandler does not handle SERVICE_RUN_FILE as a request. It is sent in the progress
	 * slot of finished and failed item messages when a listed activity is on top.
	 */
	public static final int SERVICE_RUN_FILE =  0x68;
	
	
	
	/**
	 * Client Messengers keyed by the id each client sent in arg1; registering again with the same
	 * id replaces the earlier Messenger.
	 */
	SparseArray<Messenger> mClients = new SparseArray<Messenger>();
	/**
	 * onBind hands out this binder, so every bound client talks to the same IncomingHandler.
	 */
	final Messenger mRecvHandler = new Messenger(new IncomingHandler());
	
	FileUploadDownloadManager manager;
	
	public static final String DEFAULT_RING_STONE = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
	
	/**
	 * Used as both the PendingIntent request code and the notification id. Nothing in this class
	 * changes it, so each notification replaces the previous one, and FLAG_UPDATE_CURRENT
	 * overwrites the earlier intent's extras.
	 */
	int notificationId = 0; 
	@Override
	public void onCreate() {
		super.onCreate();
		// The service passes itself as the listener, so all transfer events come back through the
		// callbacks below.
		manager = new FileUploadDownloadManager(getApplicationContext(), this);
		manager.setApp(getApplication());
	}

	/**
	 * The handler is built during field initialisation on the main thread, so requests are handled
	 * there one at a time.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SERVICE_REGISTER_ACTIVITY:
				// replyTo must hold the client's Messenger, and arg1 becomes the id that later
				// sends look up.
				mClients.put(msg.arg1, msg.replyTo);
				sendHandler(MSG_REGISTERED_OK, msg.arg1);
				break;
			case SERVICE_DOWNLOAD:
				// msg.obj must be a ListFileFolderResponse, or the cast throws ClassCastException.
				ListFileFolderResponse list = (ListFileFolderResponse) msg.obj;
				manager.startDownloadThread(list);
				break;
			case SERVICE_UPLOAD:
				ListFileFolderResponse listRespond = (ListFileFolderResponse) msg.obj;
				manager.startUploadThread(listRespond);
				break;
			case SERVICE_REMOVE_DOWNLOAD :
				BaseItem item = (BaseItem)msg.obj;
				manager.removeDownloadItem(item);
				// The removal is confirmed to the MAIN_ACTIVITY client, not to whoever sent the
				// request, with the item in obj.
				sendHandler(MSG_COMPLETED_REMOVE, MAIN_ACTIVITY, item);
				break;
				
			case SERVICE_REMOVE_UPLOAD :
				BaseItem itemUpload = (BaseItem)msg.obj;
				manager.removeUploadItem(itemUpload);
				sendHandler(MSG_COMPLETED_REMOVE, MAIN_ACTIVITY, itemUpload);
				break;
				
			default:
				super.handleMessage(msg);
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mRecvHandler.getBinder();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.v("Unbind service download");
		// Android calls onUnbind once all clients have unbound, so both transfer kinds stop at
		// that point.
		manager.stopDownload();
		manager.stopUpload();
		return super.onUnbind(intent);
	}
	
	/**
	 * Sends a bare what code to one client. An unknown id is ignored, and a client whose send
	 * throws RemoteException is removed.
	 */
	public void sendHandler(int msg, int id) {
		Message message = Message.obtain(null, msg);
		try {
			Messenger messenger = mClients.get(id);
			if(messenger == null){
				return;
			}
			messenger.send(message);
		} catch (RemoteException e) {
			mClients.remove(id);
		}
	}
	
	public void sendHandler(int msg, int id, BaseItem item) {
		Message message = Message.obtain(null, msg);
		message.obj = item;
		try {
			Messenger messenger = mClients.get(id);
			if(messenger == null){
				return;
			}
			messenger.send(message);
		} catch (RemoteException e) {
			mClients.remove(id);
		}
	}
	
	/**
	 * Builds an event message with the item in obj and type, status and progress in the Bundle,
	 * and always sends it to MAIN_ACTIVITY. Callers reuse the status slot for totalDone and the
	 * progress slot for SERVICE_RUN_FILE.
	 */
	public void sendHandler(int msg, int type, int status, BaseItem item, int progress) {
		Message message = Message.obtain(null, msg);
		
		Bundle bundle = new Bundle();
		message.obj = item;
		bundle.putInt(SERVICE_TYPE, type);
		bundle.putInt(SERVICE_STATUS, status);
		bundle.putInt(SERVICE_PROGRESS, progress);
		message.setData(bundle);
		
		try {
			Messenger messenger = mClients.get(MAIN_ACTIVITY);
			if (messenger == null) {
				return;
			}
			messenger.send(message);
		} catch (RemoteException e) {
			mClients.remove(MAIN_ACTIVITY);
		}
	}
	
	/**
	 * Posts a notification that reopens MainActivity with the item attached when one is given.
	 * Image items also get a share action and a preview picture.
	 */
	public void showNotify(BaseItem item, String title, String message) {
		C2DMReceiver.createNotificationChannel(this);

		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (item != null) {
			intent.putExtra(SERVICE_BASEITEM, item);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Resets the shared FileFolderManager to its files/ root before getSDCardPath is used
		// below.
		FileFolderManager.getInstance(DownloadUploadService.this).setDefault();
		// Failure notifications come without an item, and unknown extensions have no MIME type
		String type = null;
		if (item != null) {
			// A name like photo.JPG gives jpg. A name with no dot gives the whole lowercased name,
			// because lastIndexOf returns -1 and the substring starts at 0.
			String extesion = item.mName.substring(item.mName.lastIndexOf(".") + 1).toLowerCase();
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extesion);
		}
		boolean isGraphic = false;
		if (type != null && type.startsWith("image")) {
			isGraphic = true;
		}

		// setAutoCancel here and the FLAG_AUTO_CANCEL set later both make a tap dismiss the
		// notification.
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(this, "DALNETIA_MIRARIA")
						.setContentTitle(title).setAutoCancel(true).setContentText(message).setSmallIcon(R.drawable.ic_launcher)
						.setContentIntent(contentIntent)
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


		if (isGraphic) {
			Intent share = new Intent(this, ShareImageReciever.class);
			share.putExtra("name", FileFolderManager.getInstance(this).getSDCardPath(item.fullPath));
			// Request code 0 with FLAG_UPDATE_CURRENT means every share action shares one
			// PendingIntent, and its name extra holds the latest image path.
			PendingIntent piShare = PendingIntent.getBroadcast(this, 0, share, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.addAction(webdisk.globalgroupware.com.vn.hp.R.drawable.ic_action_share, 
			        getString(webdisk.globalgroupware.com.vn.hp.R.string.per_share), piShare);
		}
		
		Bitmap bitmap = null;
		if (item != null) {
			String path = FileFolderManager.getInstance(this).getSDCardPath(item.fullPath);
			bitmap = BitmapUtils.getBitmap(path, 400, 400);
		}
		Notification notification = null;
		// The picture style is used only when a bitmap was loaded and the MIME type starts with
		// image; every other case gets the plain notification.
		if(bitmap != null) {
		    if(isGraphic == true) {
		    	notification = new NotificationCompat.BigPictureStyle(builder).bigPicture(bitmap).build();
			} else {
				notification = builder.build();
			}
		}else{
			notification = builder.build();
		}
			
					
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notificationId, notification);
	}
	
	@Override
	public void onStartDownloadUpload(int type, BaseItem item, int progress) {
		sendHandler(MSG_START_DOWNLOAD_UPLOAD, type, progress, item, 0);
	}
	
	@Override
	public void onProgressChanged(int type, BaseItem item, int progress) {
		sendHandler(MSG_PROGRESS_CHANGE, type, 0, item, progress);
	}
	
	@Override
	public void onFinishedItem(int type, BaseItem item, int totalDone) {
		int checkDowload = 0;
		// For type 2, a notification with the size text is shown when no listed activity is on top
		// or the manager counts more than one download item. Otherwise the client is told through
		// SERVICE_RUN_FILE in the progress slot.
		if (type == 2) {
			if (!isTheDownloadActivityRunning(DownloadUploadService.this)
					|| manager.getDownloadItemCount() > 1) {
				showNotify(item, item.mName, TextUtils.getKBFromByte(item.mSize));
			} else {
				checkDowload = SERVICE_RUN_FILE;
			}
		} else if (type == 1) {
			// Type 1 notifies only when no listed activity is on top.
			if (!isTheDownloadActivityRunning(DownloadUploadService.this)) {
				showNotify(item, item.mName, FileUploadDownloadManager.getMessageSuccessUpload(this));
			} else {
				checkDowload = SERVICE_RUN_FILE;
			}
		}
		
		// totalDone travels in the status slot of the message.
		sendHandler(MSG_FINISHED_ITEM, type, totalDone, item, checkDowload);
	}
	
	@Override
	public void onFailItem(int type, BaseItem item, int status) {
		int checkDowload = 0;
		// Failure notifications pass a null item, so they get no preview or share action, and
		// their text is built from the status code.
		if (type == 2) {
			if (isTheDownloadActivityRunning(DownloadUploadService.this)) {
				checkDowload = SERVICE_RUN_FILE;
			} else {
				showNotify(null, item.mName, FileUploadDownloadManager.getMessageErrorDownload(DownloadUploadService.this, status));
			}
		} else {
			if (isTheDownloadActivityRunning(DownloadUploadService.this)) {
				checkDowload = SERVICE_RUN_FILE;
			} else {
				showNotify(null, item.mName, FileUploadDownloadManager.getMessageErrorUpload(DownloadUploadService.this, status));
			}
		}
		sendHandler(MSG_FAIL_ITEM, type, status, item, checkDowload);
	}
	
	@Override
	public void onInterupt(int type, int totalDone) {
		// There is no item, and the count done so far goes in the status slot.
		sendHandler(MSG_INTERUPT, type, totalDone, null, 0);
	}

	@Override
	public void onCompletedAll(int type) {
		//Clear all cache
		ActivityUtils.clearCache(this);
		sendHandler(MSG_COMPLETED_ALL, type, 0, null, 0);
	}
	
	/**
	 * getRunningTasks(1) returns at most the front task. The check is true only when that task's
	 * top activity has one of the five listed class names.
	 */
	public static boolean isTheDownloadActivityRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);

		for (ActivityManager.RunningTaskInfo task : list) {
			if (task != null) {
				ComponentName componentInfo = task.topActivity;
				if (MainActivity.class.getName().equals(componentInfo.getClassName())
						|| "dalnetia.v2.activity.PreviewBitmapActivity".equals(componentInfo.getClassName())
						|| "dalnetia.v2.activity.AllHistoryActivity".equals(componentInfo.getClassName())
						|| "dalnetia.v2.activity.MemoHistoryActivity".equals(componentInfo.getClassName())
						|| "webdisk.globalgroupware.com.vn.hp.SettingActivity".equals(componentInfo.getClassName())) {

					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onReDownloadUploadItem(int type, BaseItem item) {
		// Forwards the event to MAIN_ACTIVITY with only type and item; status and progress are 0.
		sendHandler(MSG_RE_DOWNLOAD_UPLOAD_ITEM, type, 0 , item, 0);
	}
	
}
