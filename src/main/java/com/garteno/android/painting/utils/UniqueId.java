/*
 * Derives a device UUID string from hashes of the Android ID, the telephony device ID and the SIM
 * serial. generateNoteName returns the current time in milliseconds as a decimal string.
 */
package com.garteno.android.painting.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class UniqueId {

	public static String getUniqueId(Context context) {

		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null result into "null", so hashCode can still be called.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();

		androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The Android ID hash fills the high 64 bits, and the device and serial hashes fill the
		// upper and lower 32 of the low half. The mask stops a negative serial hash from
		// sign-extending over the device bits: -1 becomes 0x00000000FFFFFFFF.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xFFFFFFFFL));
		String deviceId = deviceUuid.toString();

		return deviceId;

	}
	
    public static String generateNoteName() {
		return "" + System.currentTimeMillis();
    }

}
