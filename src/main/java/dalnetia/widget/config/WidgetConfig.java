/*
 * Keeps one shared, in-memory flag recording whether a widget is present. The flag is persisted
 * through Prefs under PREF_HAS_WIDGET. getInstance creates the single instance lazily, and the
 * flag starts false in each new process. Calling loadWidgetStateFromPref restores the stored
 * value, and saveWidgetStatePreference writes the current one back. setHasWidget alone changes
 * only the in-memory value.
 */
package dalnetia.widget.config;

import android.content.Context;

import dalnetia.v2.pref.Prefs;

public class WidgetConfig {

    public static final String PREF_WIDGET_SETTING_TRANSPARENCY = "pref_transparency_widget";
    public static final String PREF_WIDGET_SETTING_TIME_REFRESH = "pref_time_refresh_widget";
    public static final String FILE_STORAGE_MAIN_MENU_NAME = "FILE_STORAGE_MAIN_MENU_NAME_PHONE";
    public static final String FILE_STORAGE_MENU_DATA = "FILE_STORAGE_MENU_DATA";

    public static final String PREF_HAS_WIDGET = "pref_widget";

    public static final String KEY_DALNETIA_LOGIN_PAGE = "webdisk.globalgroupware.com.vn.hp.LoginActivity";
    public static final String KEY_DALNETIA_PAGKAGE = "webdisk.globalgroupware.com.vn.hp";

    private static WidgetConfig widgetConfig;

    private boolean hasWidget = false;

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static WidgetConfig getInstance() {
        if (widgetConfig == null) {
            widgetConfig = new WidgetConfig();
        }
        return widgetConfig;
    }

    public boolean isHasWidget() {
        return hasWidget;
    }

    public void setHasWidget(boolean hasWidget) {
        this.hasWidget = hasWidget;
    }

    public void saveWidgetStatePreference(Context mContext) {
        Prefs.setPreferren(mContext, PREF_HAS_WIDGET, hasWidget);
    }

    public void loadWidgetStateFromPref(Context mContext) {
        // Passes false as the fallback, so a missing preference is read as "no widget".
        hasWidget = Prefs.getPreferren(mContext, PREF_HAS_WIDGET, false);
    }
}
