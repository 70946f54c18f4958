/*
 * Tracks removal of widgets and shuts down the background refresh when none remain. onReceive
 * records the deleted widget's id in currentWidgetId before the platform dispatches the delete to
 * onDeleted. onDeleted counts the remaining instances of the concrete subclass and, at zero,
 * clears and persists the widget flag in WidgetConfig and stops WidgetService. onDisabled starts
 * WidgetService with a lastWidgetDeleted extra, which makes that service stop itself.
 */
package dalnetia.widget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import dalnetia.v2.log.Log;
import dalnetia.widget.config.WidgetConfig;
import dalnetia.widget.service.WidgetService;

public class BaseWidgetProvider extends AppWidgetProvider {
	public static final String LOG = BaseWidgetProvider.class.getSimpleName();
	/**
	 * Holds the id from the most recent delete broadcast, or INVALID_APPWIDGET_ID when the
	 * broadcast carried none; nothing clears it afterward.
	 */
	protected int currentWidgetId;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// For delete broadcasts the id is kept in currentWidgetId for subclasses, and super
		// still dispatches this broadcast to onDeleted.
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			currentWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			super.onReceive(context, intent);
		} else {
		super.onReceive(context, intent);			
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// getClass() makes a subclass count only its own widgets, not those of other providers.
		int currentWidgetCount=AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass())).length;
		// Only no remaining widgets of this provider counts as "all removed". It clears the widget flag, persists it,
		// then stops WidgetService.
		if(currentWidgetCount<=0)
		{
			Log.w("REMOVE ALL WIDGET: "+currentWidgetCount);
			WidgetConfig.getInstance().setHasWidget(false);
			WidgetConfig.getInstance().saveWidgetStatePreference(context);
			Intent serviceIntent = new Intent(context, WidgetService.class);
			context.stopService(serviceIntent);
		}
		
	}
	

	@Override
	public void onDisabled(Context context) {
		
	    ComponentName provider = new ComponentName(context, BaseWidgetProvider.class.getName());
	    int[]appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
		// When no ids remain, the start request makes onStartCommand stop the service; if it was
		// not running, this start creates it first.
		if(appWidgetIds.length < 1){
			Log.v("Removed the last widget!---------------------------------------------------------------------");
			Intent intent = new Intent(context, WidgetService.class);
			intent.putExtra("lastWidgetDeleted",true);
			context.startService(intent);

		}
	}
}
