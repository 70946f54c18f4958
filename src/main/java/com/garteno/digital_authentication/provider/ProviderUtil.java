/*
 * Reads the provider package prefix from the application's manifest meta-data and caches it in a
 * static field, for use in building authorities and MIME types.
 */
package com.garteno.digital_authentication.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ProviderUtil {

	private static String PROVIDER_PACKAGE;

	public static String getPackageName(Context context){
		if (TextUtils.isEmpty(PROVIDER_PACKAGE)) {
			try {
				PROVIDER_PACKAGE = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("MIRARIA_PROVIDER_PACKAGE");
				return PROVIDER_PACKAGE;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Reached when the package is unknown or the application has no meta-data bundle.
			throw new RuntimeException();
		} else {
			return PROVIDER_PACKAGE;
		}
	}
}
