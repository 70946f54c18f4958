/*
 * Stand-in of net.sqlcipher.database.SQLiteQueryBuilder for running the app under Robolectric on the
 * JVM. It hands on to an android.database.sqlite.SQLiteQueryBuilder.
 */
package net.sqlcipher.database;

import android.database.Cursor;

import java.util.Map;

public class SQLiteQueryBuilder {

	private final android.database.sqlite.SQLiteQueryBuilder mBuilder = new android.database.sqlite.SQLiteQueryBuilder();

	public void setTables(String inTables) {
		mBuilder.setTables(inTables);
	}

	public void setProjectionMap(Map<String, String> columnMap) {
		mBuilder.setProjectionMap(columnMap);
	}

	public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
			String groupBy, String having, String sortOrder) {
		return mBuilder.query(db.getAndroidDatabase(), projectionIn, selection, selectionArgs, groupBy,
				having, sortOrder);
	}
}
