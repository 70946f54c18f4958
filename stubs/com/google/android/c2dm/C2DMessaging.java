/*
 * Stand-in of com.google.android.c2dm.C2DMessaging (the old C2DM push service's client) for running
 * the app under Robolectric on the JVM. There is no push host, so register makes a registration id
 * locally and sends it, as the push host would, to the app's C2DMBaseReceiver service: the service
 * of this package that declares the registration action in the manifest.
 */
package com.google.android.c2dm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class C2DMessaging {

	private static final String TAG = "C2DMessaging";

	public static void register(Context context, String senderId) {
		Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty()) {
			Log.w(TAG, "no service of " + context.getPackageName() + " handles "
					+ C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
			return;
		}
		ResolveInfo service = services.get(0);
		intent.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
		intent.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.startService(intent);
	}
}
