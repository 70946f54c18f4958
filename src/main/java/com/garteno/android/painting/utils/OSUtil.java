/*
 * Converts a dp value to whole pixels through the display metrics, and builds a DateFormat from
 * the system "date_format" setting. When that setting is absent, it falls back to the locale's
 * medium date format.
 */
package com.garteno.android.painting.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class OSUtil {
	
	public static int convertDipToPixels(int pixels, Context context) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, r.getDisplayMetrics());
		// The cast truncates, so 3 dp at density 1.33 gives 3.99 and then 3. The argument is
		// treated as dp despite its name.
		return (int) px;
	}
	
	public static DateFormat getDateFormat(Context context) {
		final String DEFAULT_DATE_FORMAT = "date_format";
		ContentResolver cv = context.getContentResolver();
		String strDateFormat = Settings.System.getString(cv, DEFAULT_DATE_FORMAT);
		DateFormat df;
		// A null or empty setting takes the fallback branch.
		if (TextUtils.isEmpty(strDateFormat)) {
			df = android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext());
		} else {
			df = new SimpleDateFormat(strDateFormat, Locale.getDefault());
		}
		
		return df;
	}
}
