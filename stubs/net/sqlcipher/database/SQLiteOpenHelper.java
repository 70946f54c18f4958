/*
 * Stand-in of net.sqlcipher.database.SQLiteOpenHelper for running the app under Robolectric on the
 * JVM. It wraps an android.database.sqlite.SQLiteOpenHelper and passes its onCreate/onUpgrade/onOpen
 * callbacks on to the subclass. The password arguments are accepted and not used: the database file
 * is not encrypted.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper mHelper;

	/** Wrapper of the database the Android helper currently holds open. */
	private SQLiteDatabase mDatabase;

	public SQLiteOpenHelper(Context context, String name,
			android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
		mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(wrap(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
			}

			@Override
			public void onOpen(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onOpen(wrap(db));
			}
		};
	}

	private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
		if (mDatabase == null || mDatabase.getAndroidDatabase() != db) {
			mDatabase = new SQLiteDatabase(db);
		}
		return mDatabase;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db) {
	}

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return wrap(mHelper.getWritableDatabase());
	}

	/** Goes through getReadableDatabase(char[]), so a subclass overriding that one is used. */
	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		return getReadableDatabase(password == null ? null : password.toCharArray());
	}

	public synchronized SQLiteDatabase getReadableDatabase(char[] password) {
		return wrap(mHelper.getReadableDatabase());
	}

	public synchronized void close() {
		mHelper.close();
		mDatabase = null;
	}
}
