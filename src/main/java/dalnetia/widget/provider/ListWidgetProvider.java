/*
 * Draws each list widget and routes its broadcasts. onUpdate renders every id through
 * updateAppWidget. When the "logined" preference is set, updateAppWidget loads the saved
 * per-widget menu settings from MenuWidgetController, binds the list to DataWidgetService or shows
 * a no-data message, and wires a settings button; otherwise it shows the empty view, wired to the
 * login screen. onReceive forwards refresh broadcasts to WidgetService and opens the history
 * screen on item taps before normal dispatch. onDeleted drops the removed widgets' saved settings.
 */
package dalnetia.widget.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import dalnetia.v2.log.Log;
import dalnetia.v2.pref.Prefs;
import dalnetia.widget.activity.SettingActivity;
import dalnetia.widget.base.WidgetUtilities;
import dalnetia.widget.model.MenuWidgetController;
import dalnetia.widget.model.WidgetDataMenuModel;
import dalnetia.widget.service.DataWidgetService;
import dalnetia.widget.service.WidgetService;

import webdisk.globalgroupware.com.vn.hp.R;

public class ListWidgetProvider extends BaseWidgetProvider  {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A refresh broadcast without extras is not forwarded; with extras, the same action and
		// bundle go to WidgetService, whose onStartCommand reschedules its alarm.
		if(intent.getAction().equals(WidgetService.ACTION_REFRESH)){
			Bundle mBundle = intent.getExtras();
			if(mBundle != null){
				Intent intentService = new Intent(context, WidgetService.class);
				intentService.setAction(intent.getAction());
				intentService.putExtras(mBundle);
				context.startService(intentService);
			}
		} else if(intent.getAction().equals(WidgetService.ACTION_ITEM_LIST_CLICK)){
				doClickItemListWidget(context);
		}
		// Runs for every action, including the two handled above, so update and delete broadcasts
		// still reach onUpdate and onDeleted.
		super.onReceive(context, intent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,	final int[] appWidgetIds) {
			Log.v( "Widget on update");

			for (int appWidgetId : appWidgetIds) {
				updateAppWidget(context,appWidgetManager,appWidgetId);
			}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Load before removing, so the saved state is rewritten from current file contents minus
		// the deleted widgets' entries.
		MenuWidgetController.getInstance().load(context);
		for (int appWidgetId : appWidgetIds) {
			MenuWidgetController.getInstance().remove(appWidgetId);
		}
		MenuWidgetController.getInstance().save(context);
	}
	
	private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_layout);
		Intent intent;  
		if (Prefs.getPreferren(context, "logined", false)) {
			// Reloads from storage on every draw so settings saved since the last update are used
			// for this id.
			MenuWidgetController.getInstance().load(context);
			WidgetDataMenuModel model = MenuWidgetController.getInstance().get(appWidgetId);
			// A widget whose selection list is empty shows the no-data text instead of the list.
			if (model.getListSelected().getSize() > 0) {
				showContent(context, views, appWidgetId, model);
			} else {
				views.setViewVisibility(R.id.lvWidget, View.GONE);
				views.setViewVisibility(R.id.tvEmpty, View.VISIBLE);
				views.setTextViewText(R.id.tvEmpty, context.getString(R.string.no_data));					
			}
			intent = new Intent(context, SettingActivity.class);
			// unique action per widget so each widget gets its own PendingIntent
			intent.setAction("abcxyyz"+String.valueOf(appWidgetId));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			WidgetUtilities.setEventClick(context, views, intent, R.id.btnSettingMain);
		}else{
			// Logged out: the list is hidden, tapping the empty text opens the login activity by
			// explicit class name, and no settings button is wired in this branch.
			showEmptyView(views);
			intent = new Intent(Intent.ACTION_VIEW);
	        intent.setClassName("webdisk.globalgroupware.com.vn.hp", "webdisk.globalgroupware.com.vn.hp.LoginActivity");
			WidgetUtilities.setEventClick(context, views, intent, R.id.tvEmpty);
		}
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
    private void showEmptyView(RemoteViews views){ 
		views.setViewVisibility(R.id.lvWidget, View.GONE);
		views.setViewVisibility(R.id.tvEmpty, View.VISIBLE);
	}
	
	private void showContent(Context context,RemoteViews views, int appWidgetId, WidgetDataMenuModel model) {
		views.setViewVisibility(R.id.tvEmpty, View.GONE);
		views.setViewVisibility(R.id.lvWidget, View.VISIBLE);
		Intent adapterIntent = new Intent(context, DataWidgetService.class);
		adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Intents that differ only in extras compare equal under Intent.filterEquals, so encoding
		// the whole intent, widget id included, as its data URI gives each widget its own list
		// factory.
		adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
		views.setRemoteAdapter(appWidgetId, R.id.lvWidget, adapterIntent);
		// getOpacity supplies the alpha over white: 255 draws an opaque white background, 0 a
		// fully transparent one.
		views.setInt(R.id.lvWidget, "setBackgroundColor", Color.argb(model.getOpacity(), 255, 255, 255));
		// Rows built in DataWidgetService set an empty fill-in intent, which merges into this
		// click template when tapped.
		WidgetUtilities.setItemListEventClick(context, views, R.id.lvWidget, WidgetService.ACTION_ITEM_LIST_CLICK, appWidgetId);
	}
	


	private void doClickItemListWidget(Context context) {
		Intent intent = new Intent();
		// A receiver context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK; the class is named by string, so a missing activity fails only
		// at run time.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(context,	context.getPackageName() + ".AllHistoryActivity");
		context.startActivity(intent);
	}

}
