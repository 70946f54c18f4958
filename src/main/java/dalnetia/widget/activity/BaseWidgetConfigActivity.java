/*
 * Shared start-up for widget configuration screens. onCreate takes the app widget id from the
 * launching intent and records that a widget exists. Then, depending on the stored "logined" flag,
 * it either makes sure a main menu list is cached to file and starts WidgetService, or stops that
 * service. Subclasses read widgetID after calling super.onCreate and can use showAlertConfirm for
 * a one-button prompt.
 */
package dalnetia.widget.activity;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import dalnetia.v2.pref.Prefs;
import dalnetia.widget.base.AppProvider;
import dalnetia.widget.config.WidgetConfig;
import dalnetia.widget.model.ListMenuModel;
import dalnetia.widget.service.WidgetService;

import webdisk.globalgroupware.com.vn.hp.R;

public class BaseWidgetConfigActivity extends AppCompatActivity {
    protected int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetID = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget id, just bail.
        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() does not return from onCreate, so the login check below still runs when the
            // id is invalid.
            finish();
        }else {
            WidgetConfig.getInstance().setHasWidget(true);
            WidgetConfig.getInstance().saveWidgetStatePreference(BaseWidgetConfigActivity.this);
        }
        boolean logined = Prefs.getPreferren(getApplicationContext(), "logined", false);
        if(logined) {
            ListMenuModel listMenu = null;
            try {
                listMenu = ListMenuModel.loadFromFile(this, "FILE_STORAGE_MAIN_MENU_NAME_PHONE");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null here means either no cached file or a failed load; the menu is then rebuilt
            // from AppProvider and written back so later loads find it.
            if(listMenu == null) {
                listMenu = AppProvider.getDataMenu(getApplicationContext());
                try {
                    ListMenuModel.saveToFile(this, "FILE_STORAGE_MAIN_MENU_NAME_PHONE",listMenu);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent data = new Intent(this, WidgetService.class);
            startService(data);
        }else{
            Intent data = new Intent(this, WidgetService.class);
            stopService(data);
        }

    }
    public void showAlertConfirm(String msg,DialogInterface.OnClickListener confirmListener) {
        AlertDialog alert =  new AlertDialog.Builder(this).create();
        alert.setTitle(msg);
        // Only a positive button is set, so the dialog offers a single choice whose handler is the
        // caller's listener.
        alert.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.alert_yes), confirmListener);
        alert.show();
    }
}
