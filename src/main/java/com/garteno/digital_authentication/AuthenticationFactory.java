/*
 * Builds a login manager by type: 1 gives a FingerprintHandler, and any other value returns null.
 */
package com.garteno.digital_authentication;

import android.content.Context;

public final class AuthenticationFactory {

	public static IDigitalLoginManager creator(Context context, int type) {
		IDigitalLoginManager manager = null;
		if(type == 1) {
			manager = new FingerprintHandler(context);
		}
		return manager;
	}
}
