/*
 * Queues local files for upload from each start intent and shows their progress in one status-bar
 * notification with id 0. onHandleIntent turns the intent's path list into FileItemModel items and
 * hands them to the shared FileUploadDownloadManager. The manager's start, progress and completion
 * callbacks each post a Message to a local Messenger. Its Handler updates either a
 * NotificationCompat builder (API above 10) or a RemoteViews notification (older). The counters
 * total and count carry the "Uploaded n of total" text across batches until completion resets
 * them.
 */
package dalnetia.v2.controller;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.log.Log;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FileItemModel;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.receiver.C2DMReceiver;

import java.io.File;
import java.util.ArrayList;

import webdisk.globalgroupware.com.vn.hp.R;

public class InstanceUploadService extends IntentService implements
		FileUploadDownloadManager.OnFileUploadDownloadListener {
	private NotificationManager notificationManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Message codes between the upload callbacks and the handle Handler: INIT creates the
	 * notification, START advances the counter, PROGRESS moves the bar, COMPLETED shows the
	 * finished text and resets the counters.
	 */
	private static final int INIT_DOWNLOAD = 100;
	private static final int START_DOWNLOAD = 111;
	private static final int DOWNLOAD_PROGRESS_CHANGE = 122;
	private static final int DOWNLOAD_COMPLETED = 123;
	private FileUploadDownloadManager uploadDownloadManager;
	private ArrayList<String> currentPaths = new ArrayList<String>();
	/**
	 * Static, so the running sum of queued entries survives across service instances until
	 * DOWNLOAD_COMPLETED or the final 100% progress check resets it.
	 */
	private static int total = 0;
	private String destFolder;
	/**
	 * Post-incremented each time the "Uploaded n of total" text is built, so the displayed number
	 * is the value before the increment.
	 */
	int count = 0;
	Notification notification;

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("onStartonStartonStartonStartonStartonStartonStartonStart");
		super.onStart(intent, startId);
	}

	public InstanceUploadService() {
		super("InstanceUploadService");
	}

	/**
	 * Runs on the main thread before the intent is queued for onHandleIntent. The
	 * NotificationManager must be set here because the Handler calls notify on it. The intent must
	 * carry a "paths" string list, since addAll rejects a null list.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ArrayList<String> paths = intent.getStringArrayListExtra("paths");
		currentPaths.addAll(paths);
		destFolder = intent.getStringExtra("dest");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		startUpload(intent.getStringArrayListExtra("paths"), intent.getStringExtra("dest"));
	}

	private void startUpload(ArrayList<String> viewlist, String mPKey) {
		if (viewlist != null) {
			uploadDownloadManager = FileUploadDownloadManager.getInstances(
					getApplicationContext(), this);
			ListFileFolderResponse list = new ListFileFolderResponse();
			// Adds every entry, including nulls skipped below. For example, three paths with one
			// null add 3 to total but queue only two items.
			total += viewlist.size();
			for (String mFile : viewlist) {
				if (mFile == null)
					continue;
				File file = new File(mFile);
				FileItemModel fileModel = new FileItemModel();
				fileModel.makeFullPriv();
				// The size is stored as a decimal string. File.length() gives 0 for a path that
				// does not exist.
				fileModel.mSize = file.length() + "";
				fileModel.mName = file.getName();
				fileModel.mPKey = mPKey;
				fileModel.fullPath = file.getAbsolutePath();
				fileModel.mWaitingUploadToSDCard = true;
				fileModel.mUploadToSDCard = true;
				list.addItem(fileModel);
			}
			Log.v(" Upload  size  " + list.getCount());
			uploadDownloadManager.startUploadThread(list);
			uploadDownloadManager.setApp(getApplication());
			// The notification is created by the Handler rather than here, so all notification
			// fields are touched only on the Handler's thread.
			Message msg = new Message();
			msg.what = INIT_DOWNLOAD;
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created in a field initializer when the service object is constructed on the main thread, so
	 * messages are handled on the main Looper.
	 */
	class handle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DOWNLOAD:
				if (Build.VERSION.SDK_INT > 10) {
					// The builder or notification is created only once per service instance. Later
					// batches reuse it and only change its text and bar.
					if (mBuilder == null) {
						showNotifyWithProcessBar();
					}
				} else {
					if (notification == null) {
						showNotifyWithProcessBarWithAPILevel10();
					}
				}
				break;
			case START_DOWNLOAD:
				if (mBuilder != null && Build.VERSION.SDK_INT > 10) {
					// Between items the bar is indeterminate until the next progress message gives
					// a percentage.
					mBuilder.setProgress(0, 0, true);
					mBuilder.setContentText(
							"Uploaded " + (count++) + " of " + total);
					notificationManager.notify(0, mBuilder.build());
				} else {
					if (notification != null) {
						notification.contentView
								.setTextViewText(
										R.id.nofication_count_upload,
										"Uploaded " + (count++) + " of " + total);
						notification.contentView
								.setProgressBar(R.id.nofication_progressBar,
										100, 100, true);
						notificationManager.notify(0, notification);
					}
				}
				break;
			case DOWNLOAD_COMPLETED:
				// Clears both counters so the next batch counts from zero.
				total = 0;
				count = 0;
				if (mBuilder != null && Build.VERSION.SDK_INT > 10) {
					mBuilder.setContentText(
							getResources().getString(
									R.string.cloud_disk_upload_complete))
							.setProgress(0, 0, false);
					notificationManager.notify(0, mBuilder.build());
				} else {
					if (notification != null) {
						notification.contentView
								.setTextViewText(
										R.id.nofication_count_upload,
										getResources()
												.getString(
														R.string.cloud_disk_upload_complete));
						notification.contentView
								.setProgressBar(R.id.nofication_progressBar,
										100, 100, true);
						notificationManager.notify(0, notification);
					}
				}
				break;

			case DOWNLOAD_PROGRESS_CHANGE:
				// arg1 holds the percentage that onProgressChanged copied from its user argument.
				// With max 100 it is expected to lie in 0..100.
				int progress = msg.arg1;
				Log.v("Upload process  " + progress + "    %");
				if (mBuilder != null && Build.VERSION.SDK_INT > 10) {
					mBuilder.setProgress(100, progress, false);
					notificationManager.notify(0, mBuilder.build());
				} else {
					if (notification != null) {
						notification.contentView.setProgressBar(
								R.id.nofication_progressBar, 100, progress,
								false);
						notificationManager.notify(0, notification);
					}
				}
				// Following the trace above, count reaches total + 1 after the last START.
				// Progress 100 at that point resets the counters even if no completion message
				// arrives.
				if (progress == 100 && count == total + 1) {
					total = 0;
					count = 0;
				}
				break;
			}
		}
	}

	/**
	 * The startUpload and manager callbacks send through this Messenger, so the notification work
	 * runs in the handle Handler instead of the calling thread.
	 */
	Messenger messenger = new Messenger(new handle());

	public void showNotifyWithProcessBar() {
		// The channel is registered first because on Android 8 and later a notification posted to
		// an unregistered channel is not shown.
		C2DMReceiver.createNotificationChannel(this, true);
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent, 0);

		// This only configures the builder; nothing is posted until a later message calls notify.
		// OnlyAlertOnce, a null sound and a zero vibration pattern keep repeated progress updates
		// silent.
		mBuilder = new NotificationCompat.Builder(this, "DALNETIA_MIRARIA").setContentTitle(getResources().getString(R.string.cloud_disk_upload)).setContentText("Uploaded " + (count++) + " of " + total)
				.setSmallIcon(R.drawable.ic_notify_dalnetia).setAutoCancel(true).setOnlyAlertOnce(true)
				.setContentIntent(pIntent).setDefaults(Notification.DEFAULT_LIGHTS).setSound(null)
				.setVibrate(new long[]{0L});

	}

	/**
	 * Fallback for API 10 and below: builds the notification with the Notification constructor and
	 * the nofication_view layout. Its bar starts at 0 of 100 with a "prepare for upload" label.
	 */
	public void showNotifyWithProcessBarWithAPILevel10() {
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent, 0);
		notification = new Notification(R.drawable.ic_notify_dalnetia,
				getResources().getString(R.string.cloud_disk_upload),
				System.currentTimeMillis());
		// AUTO_CANCEL dismisses the notification when tapped; ONLY_ALERT_ONCE keeps each re-notify
		// from alerting again.
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.sound = null;
		notification.vibrate = new long[]{0};

		notification.contentIntent = pIntent;
		notification.contentView = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.nofication_view);
		notification.contentView.setImageViewResource(R.id.nofication_icon,
				R.drawable.ic_notify_dalnetia);
		notification.contentView.setTextViewText(R.id.nofication_text,
				getResources().getString(R.string.cloud_disk_upload));
		notification.contentView.setProgressBar(R.id.nofication_progressBar,
				100, 0, false);
		notification.contentView.setTextViewText(R.id.nofication_count_upload,
				"prepare for upload");

	}

	@Override
	public void onStartDownloadUpload(int type, BaseItem doinload_upload,
			int user) {
		// Fired once per item as it starts, which drives the counter text through START_DOWNLOAD.
		Message msg = new Message();
		msg.what = START_DOWNLOAD;
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailItem(int type, BaseItem itemfail, int user) {
	}

	@Override
	public void onProgressChanged(int type, BaseItem progress, int user) {
		Message msg = new Message();
		msg.what = DOWNLOAD_PROGRESS_CHANGE;
		// The listener's user argument is forwarded as the percentage shown in the bar.
		msg.arg1 = user;
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinishedItem(int type, BaseItem itemFInish, int user) {
	}

	@Override
	public void onInterupt(int type, int user) {
	}

	@Override
	public void onCompletedAll(int type) {
		// Completion of the whole queue is what resets total and count in the Handler.
		Message msg = new Message();
		msg.what = DOWNLOAD_COMPLETED;
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReDownloadUploadItem(int type, BaseItem ite) {
	}
}
