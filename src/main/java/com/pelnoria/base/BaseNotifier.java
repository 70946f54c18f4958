package com.pelnoria.base;

import android.content.Context;

import com.pelnoria.pref.Prefs;

/**
 * What the app does with a push notice. NotificationService calls notify for every notice it
 * receives, on the UI thread; the app's subclass shows it.
 */
public abstract class BaseNotifier {

    /**
     * Stored in the push preferences; notices are on unless it was set to false.
     */
    public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";

    private Context context;

    public BaseNotifier(Context context) {
        this.context = context;
    }

    /**
     * @param notificationId   id of the notice given by the server
     * @param title            title of the notice
     * @param message          text of the notice
     * @param selectionAccount the notice's data, e.g. {"sender":..,"datatype":..,"new":..}
     * @param extra            any further data of the notice ("" when none)
     */
    public abstract void notify(String notificationId, String title, String message, String selectionAccount, String extra);

    public boolean isNotificationEnabled() {
        return Prefs.get(context).getBoolean(SETTINGS_NOTIFICATION_ENABLED, true);
    }
}
