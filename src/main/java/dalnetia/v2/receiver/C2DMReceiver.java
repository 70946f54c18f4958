/*
 * Handles C2DM callbacks by storing or clearing the registration id in Prefs, broadcasting a
 * status Intent that GMC2DMController listens for, and turning incoming messages into system
 * notifications. Registration success and errors share the C2DM_ACTION_REGISTERED action and
 * differ only in the Status extra, while unregistration uses its own action. Messages are shown
 * only while a non-empty registration id is stored, so the id cleared in onUnregistered also stops
 * notifications. Notifications go to one channel whose id must be the same in
 * createNotificationChannel and showNotification.
 */
package dalnetia.v2.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.pref.Prefs;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.pelnoria.R;

/**
 * Receives C2DM registration results and push messages, and broadcasts
 * the registration status to the push controller.
 */
public class C2DMReceiver extends C2DMBaseReceiver {

	private static final String TAG = C2DMReceiver.class.getSimpleName();
    
	public static final String SENDER_ID = "YOUR_C2DM_SENDER_ID";

	public static final String C2DM_ACTION_REGISTERED    = "com.Miraria.GroupwareTalk.UPDATE_UI";
	public static final String C2DM_ACTION_UNREGISTERED  = "com.Miraria.GroupwareTalk.ACCOUNT_RESET";
	
	public static final String STATUS_EXTRA      = "Status";
	public static final int REGISTERED_STATUS    = 1;
	public static final int AUTH_ERROR_STATUS    = 2;
	public static final int UNREGISTERED_STATUS = 3;

	
	public C2DMReceiver() {
		super(SENDER_ID);
	}

	@Override
	public void onRegistrered(Context context, Intent intent) {

		Log.v(TAG, "C2DMReceiver.onRegistrered()");
		Intent updateUIIntent = new Intent(C2DM_ACTION_REGISTERED);
		String registration = intent.getStringExtra("registration_id");  
		// onMessage checks this stored id before it shows anything.
		Prefs.setPreferren(C2DMReceiver.this, "PushRegistrationID", registration);

		updateUIIntent.putExtra(STATUS_EXTRA, REGISTERED_STATUS);
		context.sendBroadcast(updateUIIntent);

	}
	
	@Override
	public void onUnregistered(Context context) {

		Log.v(TAG, "C2DMReceiver.onUnregistered()");
		Intent updateUIIntent = new Intent(C2DM_ACTION_UNREGISTERED);

		// onMessage treats this cleared value the same as a missing one and drops messages.
		Prefs.setPreferren(C2DMReceiver.this, "PushRegistrationID", "");

		updateUIIntent.putExtra(STATUS_EXTRA, UNREGISTERED_STATUS);
		context.sendBroadcast(updateUIIntent);

	}
	
	@Override
	public void onError(Context context, String intentErrorMessage) {
		Log.v(TAG, "C2DMReceiver.onError()");
		
		// Errors reuse the registered action so that GMC2DMController's receiver, which filters on
		// that action alone, sees them and reports a failure.
		Intent updateUIIntent = new Intent(C2DM_ACTION_REGISTERED);

		updateUIIntent.putExtra(STATUS_EXTRA, AUTH_ERROR_STATUS);

		context.sendBroadcast(updateUIIntent);
	}
	
	/**
	 * Shared counter that gives each notification its own id, so a new message adds a notification
	 * instead of replacing the previous one.
	 */
	static int id =0;
	@Override
	public void onMessage(Context context, Intent intent) {
		Log.v(TAG, "C2DMReceiver.onMessage()");

		String registration = Prefs.getPreferren(C2DMReceiver.this, "PushRegistrationID");
		
		// Only show messages while a registration id is stored
		if (registration != null && !registration.equals("")) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				
				// A missing "msg" extra yields null, which is still logged and used as the
				// notification text.
				String msg = extras.getString("msg");
				
				dalnetia.v2.log.Log.v("onMessage", msg);
				showNotification(this, getString(R.string.app_name), msg);
			}
		}
	}

	/**
	 * Setup notification channel.
	 */
	public static void createNotificationChannel(Context context) {
		createNotificationChannel(context, false);
	}


	public static void createNotificationChannel(Context context,boolean isCallRinging) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel, but only on API 26+ because
			// the NotificationChannel class is new and not in the support library
			CharSequence name = context.getString(R.string.app_name);
			String description = context.getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// This channel id must equal the one passed to NotificationCompat.Builder in
			// showNotification.
			NotificationChannel channel = new NotificationChannel("DALNETIA_MIRARIA", name, importance);
			channel.setShowBadge(true);
			channel.setDescription(description);

			// Register the channel with the system
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}
	}

	public static void showNotification(Context context, String title, String message) {
		// The channel is created before every notification; creating a channel that already exists
		// with the same settings has no effect.
		createNotificationChannel(context);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "DALNETIA_MIRARIA")
				.setSmallIcon(webdisk.globalgroupware.com.vn.hp.R.drawable.ic_notify_dalnetia)
				.setContentTitle(title)
				.setContentText(message);

		Intent resultIntent = new Intent(context, MainActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// addParentStack puts the parent activities declared for MainActivity under it, so Back
		// goes through them.
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, which is updated in place each time.
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		builder.setContentIntent(resultPendingIntent);
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Auto-cancel removes the notification once the user taps it.
		builder.setAutoCancel(true);
		notificationManager.notify(id++, builder.build());
	}
}
