/*
 * Client-side wrappers that read, upsert and clear digital login rows through DigitalProvider's
 * content URI, converting rows to and from DigitalItem.
 */
package com.garteno.digital_authentication.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class DigitalHelper {

	public static DigitalItem getDigital(Context context, String domain, String userId,
			int digitalType) {
		Cursor result = null;
		try {

			Uri uri = DigitalProvider.CONTENT_DIGITAL_URI(context);
			// All arguments are bound as strings, and the last one limits the match to rows whose
			// used flag was stored as 1.
			String[] selectionArgs = { domain, userId, "" + digitalType,
					1 + "" };
			result = context.getContentResolver().query(
					uri,
					null,
					DigitalItem.ROW_DOMAIN + "= ? AND " + DigitalItem.ROW_USER_ID + "= ? AND "
							+ DigitalItem.ROW_DIGITAL_TYPE+ "= ? AND " +DigitalItem.ROW_USED+ "= ?", selectionArgs,
					null);

			if (result == null) {
				return null;
			} else {
				if (result.moveToFirst()) {
					// Only the first matching row is returned, and the item copies its columns
					// here, so it stays valid after the cursor is closed in finally.
					return new DigitalItem(result);
				}
			}
		} finally {
			if (result != null) {
				result.close();
			}
		}

		return null;
	}

	public static void insertOrUpdateDigital(Context context, DigitalItem newItem) {
		// The query parameter makes the provider's insert take its upsert path, which matches on
		// domain, user id and type.
		Uri uri = DigitalProvider.CONTENT_DIGITAL_URI(context).buildUpon()
				.appendQueryParameter(DigitalProvider.INSERT_OR_UPDATE_DIGITAL, "true").build();
		context.getContentResolver().insert(uri, newItem.getContentValues());
	}

	public static void clearAllDigital(Context context) {
		Uri uri = DigitalProvider.CONTENT_DIGITAL_URI(context);

		// A null selection on the table URI removes every row.
		context.getContentResolver().delete(uri, null, null);
	}

}
