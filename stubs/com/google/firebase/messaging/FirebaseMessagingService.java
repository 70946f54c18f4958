/*
 * Stand-in of com.google.firebase.messaging.FirebaseMessagingService for running the app under
 * Robolectric on the JVM. There is no push host: a token or a message reaches the subclass through
 * onNewToken/onMessageReceived, called directly or by starting the service with an intent of
 * ACTION_NEW_TOKEN (token in EXTRA_TOKEN) or ACTION_MESSAGE (the extras are the data payload).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
	public static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
	public static final String EXTRA_TOKEN = "token";

	public void onNewToken(String token) {
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
				onNewToken(intent.getStringExtra(EXTRA_TOKEN));
			} else if (ACTION_MESSAGE.equals(intent.getAction())) {
				Map<String, String> data = new HashMap<String, String>();
				Bundle extras = intent.getExtras();
				if (extras != null) {
					for (String key : extras.keySet()) {
						Object value = extras.get(key);
						if (value != null) {
							data.put(key, value.toString());
						}
					}
				}
				onMessageReceived(new RemoteMessage(data));
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
