/*
 * Reacts to login and logout broadcasts for the list widget, doing nothing when no such widget
 * exists or the intent has no extras. The broadcast's status extra selects the path. On login with
 * the "logined" preference set, it makes sure the phone menu file exists, fetching it from
 * AppProvider when absent, and starts WidgetService's refresh; otherwise it stops the service.
 * Both login and logout finish by asking every widget provider to redraw.
 */
package dalnetia.widget.service;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dalnetia.v2.log.Log;
import dalnetia.v2.pref.Prefs;
import dalnetia.widget.base.AppProvider;
import dalnetia.widget.base.WidgetUtilities;
import dalnetia.widget.model.ListMenuModel;
import dalnetia.widget.provider.ListWidgetProvider;

public class LoginReceiver extends BroadcastReceiver {
    public static final String KEY_BROADCAST = "key_value";
    public static final String VALUE_LOGIN = "in";
    public static final String VALUE_LOGOUT = "out";
    public static final String ACTION_LOGIN = "webdisk.globalgroupware.com.vn.hp.login";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Does nothing unless at least one ListWidgetProvider widget exists and the intent carries
		// extras.
		int[]appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, ListWidgetProvider.class));
		Log.v( "NUMBER OF WIDGET :" + appWidgetIds.length);
		if(appWidgetIds.length > 0){
			Bundle mBundle = intent.getExtras();
			if(mBundle != null){
				String status = mBundle.getString(KEY_BROADCAST);
				Log.d("STATUS LOGIN DALNETIA: " + status);
				// "in" and "out" are the only handled values; any other status does nothing.
				if(status.equals(VALUE_LOGIN)){
					// The broadcast alone is not enough: the stored login flag must also be set,
					// otherwise the service is stopped as on logout.
					if (Prefs.getPreferren(context, "logined", false)) {
						ListMenuModel dataMenuPhone = null;
						try {
							// A failed read is logged and treated like a missing file, so the menu
							// is fetched and saved again.
							dataMenuPhone = ListMenuModel.loadFromFile(context, "FILE_STORAGE_MAIN_MENU_NAME_PHONE");
						} catch (Exception e) {
							Log.v(e.toString());
						}
						if (dataMenuPhone == null) {
							ListMenuModel result = AppProvider.getDataMenu(context);
							try {
								ListMenuModel.saveToFile(context, "FILE_STORAGE_MAIN_MENU_NAME_PHONE", result);														
							} catch (Exception e) {
								Log.v(e.toString());
							}
						}
						startAlarmManager(context);
					} else {
						stopAlarmManager(context);
					}
					WidgetUtilities.sendRequestUpdateAllWidgetProvider(context);
				} else if(status.equals(VALUE_LOGOUT)){
					stopAlarmManager(context);
					WidgetUtilities.sendRequestUpdateAllWidgetProvider(context);
				}
			}
		}
	}
	
	/**
	 * Starting WidgetService creates it if needed, which schedules its alarm in onCreate, and
	 * ACTION_REFRESH reschedules that alarm from the current refresh setting.
	 */
	public void startAlarmManager(Context context){
		Log.v("start alarm");
		Intent intent = new Intent(context, WidgetService.class);
		intent.setAction(WidgetService.ACTION_REFRESH);
		context.startService(intent);
	}
	
	/**
	 * Stopping the service runs its onDestroy, which unregisters its receiver and cancels the
	 * repeating alarm.
	 */
	public void stopAlarmManager(Context context){
		Log.v("stop alarm");
		Intent intent = new Intent(context, WidgetService.class);
		context.stopService(intent);
	}
	
}
