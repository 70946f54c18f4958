/*
 * Keeps list widget data fresh while a user is logged in. onCreate registers an inner Alarm
 * receiver for a refresh action and schedules a repeating broadcast of it at the interval chosen
 * in SettingModel. Each broadcast, when a session and language are present, fetches all history
 * through Volley, replaces the saved history file, and tells the widget lists to reload.
 * onStartCommand reschedules on ACTION_REFRESH and stops the service when asked after the last
 * widget is removed. onDestroy undoes both the registration and the alarm.
 */
package dalnetia.widget.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import dalnetia.v2.CloudiskApp;
import dalnetia.v2.client.AllHistoryRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.log.Log;
import dalnetia.v2.model.ListHistoryModel;
import dalnetia.v2.pref.Prefs;
import dalnetia.widget.base.WidgetUtilities;
import dalnetia.widget.model.ServerDataModel;
import dalnetia.widget.model.SettingModel;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;

import webdisk.globalgroupware.com.vn.hp.R;

public class WidgetService extends Service {
	
	public static final String ACTION_REFRESH = "ACTION_REFRESH";
	public static final String ACTION_ITEM_LIST_CLICK = "ACTION_ITEM_LIST_CLICK";
	private AlarmManager alarm;
	/**
	 * Created once in onCreate and reused, so each rescheduling replaces the same alarm and the
	 * cancel in onDestroy removes it.
	 */
	private PendingIntent pendingIntent;

	public static final int ID_REQUEST_DATA_WIDGET = 285;
	public static final int PENDING_FLAG_REFRESH = 111;
	
	private BroadcastReceiver receiver;
	public long timeTest;
	@Override
	public void onCreate() {
		super.onCreate();
		getApp().checkLanguage();

		// init alarm
		receiver = new Alarm();
		registerReceiver(receiver, new IntentFilter("com.miraria.dalnetia.refresh"));
		Intent intent = new Intent("com.miraria.dalnetia.refresh");
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PENDING_FLAG_REFRESH);
		alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		int timeRefresh = SettingModel.getInstance().getTimeRefresh(this.getApplicationContext());
		// Type 0 is RTC_WAKEUP, so the first broadcast fires at once and then repeats; the
		// interval is the entry at the stored setting index, e.g. index 2 uses
		// getTimeRefreshData()[2] milliseconds.
		alarm.setRepeating(0, System.currentTimeMillis(), SettingModel.getTimeRefreshData()[timeRefresh], pendingIntent);
		// Asks every widget provider to redraw now that the service is running.
		WidgetUtilities.sendRequestUpdateAllWidgetProvider(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			String action = intent.getAction();
			if(action != null && action.equals(ACTION_REFRESH)){
				// timer
				int timeRefresh = SettingModel.getInstance().getTimeRefresh(this.getApplicationContext());
				alarm.setRepeating(0, System.currentTimeMillis(), SettingModel.getTimeRefreshData()[timeRefresh], pendingIntent);
			}
			Log.v("lastWidgetDeleted :"+intent.getBooleanExtra("lastWidgetDeleted", false));
			// The service stops itself here when started with this extra, as onDisabled does after
			// the last widget is removed.
			if(intent.getBooleanExtra("lastWidgetDeleted", false)){
				Intent serviceIntent = new Intent(this, WidgetService.class);
				stopService(serviceIntent);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver and alarm were both set up in onCreate, so both are undone here.
		this.unregisterReceiver(receiver);
		alarm.cancel(pendingIntent);
		Log.d("Stop Alarm........................");
	}

	
	private static final String REQUEST_TAG = "WidgetServiceRequest";
	class Alarm extends BroadcastReceiver {
		/**
		 * Used only to log the elapsed time between refreshes.
		 */
		public long lastTime= System.currentTimeMillis();

		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh needs the login flag, a non-empty session and a non-empty current
			// language; a cleared flag stops the service, while a missing session or language just
			// skips this round.
			if(Prefs.getPreferren(context, "logined", false)) {
				if (Prefs.getPreferren(context, "cloudisk_session") != null &&
						!Prefs.getPreferren(context, "cloudisk_session").equals("") &&
						getApp().getCurrentLanguage() != null && !getApp().getCurrentLanguage().equals("")) {
					Log.v("UPDATE FPS : "+(System.currentTimeMillis()-lastTime));
					lastTime=System.currentTimeMillis();
					// request
					ServerDataModel.getInstance().clear();
					allHistoryRequest();
					timeTest = System.currentTimeMillis();
				}
			} else { // logout
				Intent serviceIntent = new Intent(context, WidgetService.class);
				context.stopService(serviceIntent);
			}
		}
	}

	private void onGetDone(ListHistoryModel response) {
		// deleteFileTemp leaves an empty file in place, which saveToFile then fills with the new
		// response before the lists are told to reload.
		deleteFileTemp("FILE_STORAGE_MENU_DATA");
		ServerDataModel.getInstance().saveToFile(this, "FILE_STORAGE_MENU_DATA", response);
		WidgetUtilities.notifyDataSetListView(this, R.id.lvWidget);
	}

	private void allHistoryRequest() {
		 String domain = Prefs.getPreferren(this, "cloudisk_domain");
		 String session = Prefs.getPreferren(this, "cloudisk_session");
		 String postData = AllHistoryRequest.createPostListAllHistoryForWidget(session, getApp().getCurrentLanguage());

		 AllHistoryRequest allHistoryRequest = new AllHistoryRequest(domain, postData,
				 new Response.Listener<ListHistoryModel>() {
                @Override
                public void onResponse(ListHistoryModel response) {
                    // Only a non-null response with status 0 replaces the saved data; errors and
                    // other statuses leave the previous file and the widget lists unchanged.
                    if (response != null) {
                        if (response.getStatusHttp() == 0) {
                            onGetDone(response);
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
		 // The tag groups these requests in the shared Volley queue, so they can be cancelled by
		 // tag.
		 allHistoryRequest.setTag(REQUEST_TAG);
		 VolleySingleton.getInstance(this).getRequestQueue().add(allHistoryRequest);
	}
	
	public CloudiskApp getApp() {
		return ((CloudiskApp) getApplication());
	}

	public void deleteFileTemp(String FILE_NAME) {
		// The file lives in the app's internal files directory; the delete result is not checked,
		// and a failed create only prints a stack trace.
		File file = new File(getFilesDir() + "/" + FILE_NAME);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
