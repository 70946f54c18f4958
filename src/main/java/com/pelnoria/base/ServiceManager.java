package com.pelnoria.base;

import android.content.Context;
import android.content.Intent;

import com.pelnoria.pref.Prefs;

/**
 * Client side of the push: keeps the push server settings in the push preferences and starts or
 * stops NotificationService, which holds the connection to the server.
 */
public final class ServiceManager {

    static final String API_KEY = "API_KEY";
    static final String USER_ID = "USER_ID";
    static final String XMPP_HOST = "XMPP_HOST";
    static final String XMPP_PORT = "XMPP_PORT";
    static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
    /**
     * The push account of this device, made by NotificationService on its first connection. The
     * app reads both (XMPP_PASSWORD as token, XMPP_USERNAME as device id) to register the device
     * with its own server.
     */
    static final String XMPP_USERNAME = "XMPP_USERNAME";
    static final String XMPP_PASSWORD = "XMPP_PASSWORD";

    private Context context;

    /**
     * The settings are saved at once, so the service started later (or restarted by the system)
     * reads them from the preferences.
     */
    public ServiceManager(Context context, String apiKey, String userId, String xmppHost, String xmppPort) {
        this.context = context;
        Prefs.setPreferren(context, API_KEY, apiKey);
        Prefs.setPreferren(context, USER_ID, userId);
        Prefs.setPreferren(context, XMPP_HOST, xmppHost);
        Prefs.setPreferren(context, XMPP_PORT, xmppPort);
    }

    public void setNotificationIcon(int iconId) {
        Prefs.setPreferren(context, NOTIFICATION_ICON, iconId);
    }

    /**
     * The notifier gets every notice the service receives from now on.
     */
    public void setNotificationUI(BaseNotifier notifier) {
        NotificationService.setNotifier(notifier);
    }

    public void startService() {
        context.startService(new Intent(context, NotificationService.class));
    }

    /**
     * Stops the service, which closes its connection.
     */
    public void stopServiceNoti() {
        context.stopService(new Intent(context, NotificationService.class));
    }

    /**
     * Forgets the push account, so the next connection makes a new one.
     */
    public void clearAccount() {
        Prefs.get(context).edit()
                .remove(XMPP_USERNAME)
                .remove(XMPP_PASSWORD)
                .commit();
    }
}
