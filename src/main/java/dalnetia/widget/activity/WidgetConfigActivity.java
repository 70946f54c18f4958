/*
 * Configuration activity for the list widget. On API level 11 and above it asks every
 * ListWidgetProvider widget to update, returns RESULT_OK with the new widget id to the widget
 * host, closes itself and opens SettingActivity for that id. Below level 11 it only shows a notice
 * and closes once the user confirms.
 */
package dalnetia.widget.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import dalnetia.widget.provider.ListWidgetProvider;

import webdisk.globalgroupware.com.vn.hp.R;

public class WidgetConfigActivity extends BaseWidgetConfigActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 11) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            ComponentName componentName = new ComponentName(getPackageName(), ListWidgetProvider.class.getName());

            Intent updateWidgetIntent = new Intent(this, ListWidgetProvider.class);
            // All current ids of this provider are sent, not only the new one, so every list
            // widget redraws.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            WidgetConfigActivity.this.sendBroadcast(updateWidgetIntent);

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);

            // The host receives the widget id back with RESULT_OK; this is how a widget
            // configuration activity reports success.
            setResult(RESULT_OK, resultValue);
            finish();
            Intent startSettingIntent = new Intent(WidgetConfigActivity.this, SettingActivity.class);
            startSettingIntent.putExtra("appWidgetId",widgetID);
            startSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startSettingIntent);

        }else{
             showAlertConfirm(getString(R.string.alert_confirm_list_widget_version), new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     finish();
                 }
             });
        }
    }
}
