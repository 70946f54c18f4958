package dalnetia.widget.base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import dalnetia.widget.provider.ListWidgetProvider;

public class WidgetUtilities {

    /**
     * Set event click
     */
    public static void setEventClick(Context context, RemoteViews remoteViews, int viewId, String actionBroadcast, int appWidgetId) {
        // Explicit broadcast to ListWidgetProvider. The widget id is used as the request code, so
        // each widget gets its own PendingIntent for the same action and keeps its own widget id.
        Intent intent = new Intent(context, ListWidgetProvider.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setAction(actionBroadcast);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * Set event click open activity
     */
    public static void setEventClick(Context context, RemoteViews remoteViews, Intent intentStart, int viewId) {
        // Request code 0 and no flags: intents differing only in extras share one PendingIntent,
        // and the first one's extras are kept.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentStart, 0);
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * Set event click
     */
    public static void setEventClickBroadcast(Context context, RemoteViews remoteViews, Intent intentStart, int viewId) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentStart, 0);
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * Set adapter data for list view in widget
     */
    public static void setAdapterForListView(Intent intentAdapter, RemoteViews remoteViews, int viewId) {
        remoteViews.setRemoteAdapter(viewId, intentAdapter);
    }

    /**
     * Set event item click for list item in list view
     */
    public static void setItemListEventClick(Context context, RemoteViews remoteViews, int viewId, String actionBroadcast, int appWidgetId) {
        // The template carries only the action. The widget id is not put in here, and each list
        // item's fill-in intent is merged in at click time.
        Intent clickIntent = new Intent(context, ListWidgetProvider.class);
        clickIntent.setAction(actionBroadcast);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // reusing the old ones.
        PendingIntent clickPendingIntent = PendingIntent
                .getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(viewId, clickPendingIntent);
    }

    /**
     * Notify data set for list view
     */
    public static void notifyDataSetListView(Context context, int viewId) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, ListWidgetProvider.class);
        // Notifies every instance of ListWidgetProvider, not a single widget id.
        mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), viewId);
    }

    /**
     * Send update from activity
     */
    public static void sendRequestUpdateFromActivity(Context context, Intent intentRequest, ComponentName cn) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Attaches all current widget ids for cn so that every instance is updated. With no
        // widgets placed, the array is empty.
        intentRequest.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mgr.getAppWidgetIds(cn));
        context.sendBroadcast(intentRequest);
    }

    /**
     * Send update to all widget app
     */
    public static void sendRequestUpdateAllWidgetProvider(Context context) {
        Intent intentUpdate = new Intent(context, ListWidgetProvider.class);
        intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ComponentName cn = new ComponentName(context, ListWidgetProvider.class);
        sendRequestUpdateFromActivity(context, intentUpdate, cn);
    }
}
