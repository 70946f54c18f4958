package com.pelnoria.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plain stand-in of the XMPP push client service: the push host (port 5222 of the domain) can't be
 * had here, so the service holds the notifier that ServiceManager hands it and opens no connection.
 */
public class NotificationService extends Service {

    private static BaseNotifier notifier;

    static void setNotifier(BaseNotifier baseNotifier) {
        notifier = baseNotifier;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
