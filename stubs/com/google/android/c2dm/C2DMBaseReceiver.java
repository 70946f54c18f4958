/*
 * Stand-in of com.google.android.c2dm.C2DMBaseReceiver (the old C2DM push service's receiver base)
 * for running the app under Robolectric on the JVM. It is an IntentService: the registration
 * result that C2DMessaging.register sends, and any delivered push message intent, are handed to
 * onHandleIntent, which passes them on to the subclass callbacks.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {

	/** Action of a registration result (registration_id, unregistered or error extra). */
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";

	/** Action of a delivered push message; its extras are the message data. */
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	/** The sender id names the service's worker thread. */
	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	/** Called with the registration intent; its "registration_id" extra holds the new id. */
	public abstract void onRegistrered(Context context, Intent intent);

	public abstract void onUnregistered(Context context);

	public abstract void onError(Context context, String errorId);

	/** Called with a delivered push message intent. */
	public abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (REGISTRATION_CALLBACK_INTENT.equals(action)) {
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (error != null) {
				onError(this, error);
			} else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
				onUnregistered(this);
			} else if (intent.getStringExtra(EXTRA_REGISTRATION_ID) != null) {
				onRegistrered(this, intent);
			}
		} else if (C2DM_INTENT.equals(action)) {
			onMessage(this, intent);
		}
	}
}
