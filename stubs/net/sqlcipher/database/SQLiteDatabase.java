/*
 * Stand-in of net.sqlcipher.database.SQLiteDatabase for running the app under Robolectric on the JVM.
 * It hands every call on to an android.database.sqlite.SQLiteDatabase. The password argument is
 * accepted for the callers' sake and not used: the database file is not encrypted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.SQLException;

public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase mDb;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		mDb = db;
	}

	/** The Android database this one hands on to. */
	android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
		return mDb;
	}

	/**
	 * Android's own SQLite library is always loaded, so there is nothing to load here.
	 */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openOrCreateDatabase(String path, String password,
			android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory));
	}

	public void execSQL(String sql) throws SQLException {
		try {
			mDb.execSQL(sql);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return mDb.rawQuery(sql, selectionArgs);
	}

	public long insertOrThrow(String table, String nullColumnHack, ContentValues values) throws SQLException {
		try {
			return mDb.insertOrThrow(table, nullColumnHack, values);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDb.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return mDb.delete(table, whereClause, whereArgs);
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	public void close() {
		mDb.close();
	}
}
