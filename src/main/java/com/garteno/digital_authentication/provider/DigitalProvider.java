/*
 * Exposes a single SQLCipher-encrypted table of digital login rows as a content provider,
 * addressing the whole table by its path and one row by an extra path segment. Each operation
 * loads the native libraries, opens the database through DBHelper with the key decoded once at
 * class load, runs its statement, and notifies observers of the URI. Inserts that carry the
 * INSERT_OR_UPDATE_DIGITAL query parameter go to a transactional upsert keyed on domain, user id
 * and digital type instead of a plain insert.
 */
package com.garteno.digital_authentication.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.miraria.encryptutils.aes.AES;

import java.util.HashMap;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class DigitalProvider extends ContentProvider {
	public static final String DATABASE_NAME = "AuthenticationModule.db";

	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_DIGITAL = "tb_digital_login";

	/**
	 * The URI is built on first use and kept for the life of the process, so the package name from
	 * the first context stays fixed in it.
	 */
	private static Uri contentDigitalURI = null;

	public static String AUTHORITY(Context context) {
		return ProviderUtil.getPackageName(context) + ".digital_login";
	}

	public static Uri CONTENT_DIGITAL_URI(Context context) {
		if (contentDigitalURI == null) {
			contentDigitalURI = Uri.parse("content://" + AUTHORITY(context) + "/" + TABLE_DIGITAL);
		}

		return contentDigitalURI;
	}

	// Define a set of constants used to uniquely identify URIs
	public static final int DIGITALS = 1;
	public static final int DIGITAL_ID = 2;
	private static UriMatcher uriMatcher = null;

	/**
	 * Registers the table path as DIGITALS and any single segment after it as DIGITAL_ID, lazily
	 * on the first call; like the URI, the matcher is then cached.
	 */
	public static UriMatcher getUriMatcher(Context context) {
		if (uriMatcher == null) {
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			uriMatcher.addURI(AUTHORITY(context), TABLE_DIGITAL, DIGITALS);
			uriMatcher.addURI(AUTHORITY(context), TABLE_DIGITAL + "/*", DIGITAL_ID);
		}

		return uriMatcher;
	}

	/**
	 * Maps each of the six columns to itself, which limits the columns a query can project to
	 * these six and makes a null projection expand to them.
	 */
	private static HashMap<String, String> digitalProjectionMap;

	static {
		digitalProjectionMap = new HashMap<String, String>();
		digitalProjectionMap.put(DigitalItem.ROW_DB_ID, DigitalItem.ROW_DB_ID);
		digitalProjectionMap.put(DigitalItem.ROW_DOMAIN, DigitalItem.ROW_DOMAIN);
		digitalProjectionMap.put(DigitalItem.ROW_USER_ID, DigitalItem.ROW_USER_ID);
		digitalProjectionMap.put(DigitalItem.ROW_TOKEN_KEY, DigitalItem.ROW_TOKEN_KEY);
		digitalProjectionMap.put(DigitalItem.ROW_DIGITAL_TYPE, DigitalItem.ROW_DIGITAL_TYPE);
		digitalProjectionMap.put(DigitalItem.ROW_USED, DigitalItem.ROW_USED);
	}

	/**
	 * Decoded once when the class loads and passed to every database open, including DBHelper's
	 * second handle.
	 */
	private static final String databaseKey = AES
			.decString("FC1243A888B73D8E06D02752B99041FDE11C2FB8E0C32AA4A84EAA18F91BF904CAA2F41FC130BDBAC60DA5788AE0E9C39010C885C25097C245331BD269CA731D");

	private DBHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Only the helper is created here; the database file is opened on the first request.
		dbHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		int uriType = getUriMatcher(getContext()).match(uri);

		switch (uriType) {
		case DIGITALS:
			return DigitalItem.CONTENT_TYPE(getContext());
		case DIGITAL_ID:
			return DigitalItem.CONTENT_ITEM_TYPE(getContext());
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (getUriMatcher(getContext()).match(uri)) {
		case DIGITALS:
			qb.setTables(TABLE_DIGITAL);
			qb.setProjectionMap(digitalProjectionMap);
			break;
		case DIGITAL_ID:
			qb.setTables(TABLE_DIGITAL);
			qb.setProjectionMap(digitalProjectionMap);
			String cId = uri.getLastPathSegment();
			String topSelection = DigitalItem.ROW_DB_ID + " = " + DatabaseUtils.sqlEscapeString(cId);

			if (!TextUtils.isEmpty(selection)) {
				topSelection += " AND (" + selection + ")";
			}
			selection = topSelection;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// SQLCipher's native libraries must be loaded before a database is opened, so each
		// operation calls this first.
		SQLiteDatabase.loadLibs(getContext());

		SQLiteDatabase db = dbHelper.getReadableDatabase(databaseKey);

		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// Lets the cursor observe the notifyChange calls that insert, update and delete make on
		// the same URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Any non-empty value of the parameter selects the upsert path, which returns before the
		// plain insert is tried.
		if (!TextUtils.isEmpty(uri.getQueryParameter(INSERT_OR_UPDATE_DIGITAL))) {
			return insertOrUpdateDigital(uri, values);
		}

		SQLiteDatabase.loadLibs(getContext());

		SQLiteDatabase db = dbHelper.getWritableDatabase(databaseKey);

		String table;
		switch (getUriMatcher(getContext()).match(uri)) {
		case DIGITALS:
			table = TABLE_DIGITAL;
			break;
		default:
			// Row URIs cannot be inserted into and get null.
			return null;
		}

		long rowId = -1;
		try {
			rowId = db.insertOrThrow(table, null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Observers are notified even when the insert failed and null is returned.
		getContext().getContentResolver().notifyChange(uri, null);
		if (rowId >= 0) {
			// The new row URI ends with the id SQLite assigned, for example
			// .../tb_digital_login/12.
			return ContentUris.withAppendedId(uri, rowId);
		} else {
			return null;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase.loadLibs(getContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase(databaseKey);

		int updateCount = 0;
		switch (getUriMatcher(getContext()).match(uri)) {
		case DIGITALS:
			updateCount = db.delete(TABLE_DIGITAL, selection, selectionArgs);
			break;
		case DIGITAL_ID:
			String cId = uri.getLastPathSegment();
			// This builds the same row-id selection as query, here applied to the delete.
			String topSelection = DigitalItem.ROW_DB_ID + " = " + DatabaseUtils.sqlEscapeString(cId);
			if (!TextUtils.isEmpty(selection)) {
				topSelection += (" AND (" + selection + ")");
			}
			updateCount = db.delete(TABLE_DIGITAL, topSelection, selectionArgs);

			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		// Returns the number of rows removed, which is zero when nothing matched.
		return updateCount;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase.loadLibs(getContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase(databaseKey);

		int updateCount = 0;
		switch (getUriMatcher(getContext()).match(uri)) {
		case DIGITALS:
			updateCount = db.update(TABLE_DIGITAL, values, selection, selectionArgs);
			break;
		case DIGITAL_ID:
			String cId = uri.getLastPathSegment();
			// This builds the same row-id selection as query, with the caller's selection ANDed in
			// parentheses.
			String topSelection = DigitalItem.ROW_DB_ID + " = " + DatabaseUtils.sqlEscapeString(cId);

			if (!TextUtils.isEmpty(selection)) {
				topSelection += " AND (" + selection + ")";
			}
			updateCount = db.update(TABLE_DIGITAL, values, topSelection, selectionArgs);

			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}

	/**
	 * Creates and upgrades the schema. After each open it keeps a second handle, opened with
	 * databaseKey, which getReadableDatabase hands out instead of the superclass's.
	 * getWritableDatabase is not overridden, so writes use the superclass handle.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		private Context context;

		private static final String SCHEMA_DIGITAL = "CREATE TABLE " + TABLE_DIGITAL + " ("
				+ " r_db_id INTEGER NOT NULL PRIMARY KEY " + "AUTOINCREMENT," + "r_domain TEXT,"
				+ "r_user_id TEXT," + "r_token_key TEXT," + "r_digital_type INTEGER,"
				+ "r_used INTEGER DEFAULT 0" + ")";

		private static final String CREATE_TABLE_DIGITAL = "( r_db_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "r_domain TEXT,"
				+ "r_user_id TEXT,"
				+ "r_token_key TEXT,"
				+ "r_digital_type INTEGER,"
				+ "r_used INTEGER DEFAULT 0"
				+ ")";

		/**
		 * An upgrade drops the table and all its rows before recreating it.
		 */
		private static final String[] SCHEMA_UPGRADE = { "DROP TABLE IF EXISTS " + TABLE_DIGITAL,
				SCHEMA_DIGITAL };

		DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(SCHEMA_DIGITAL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (String upgradeSchema : SCHEMA_UPGRADE) {
				db.execSQL(upgradeSchema);
			}

			onCreate(db);

		}

		private SQLiteDatabase mDb;

		@Override
		public void onOpen(SQLiteDatabase db) {
			// Opens the same file again with the provider's key; once this is set, reads go
			// through this handle.
			mDb = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DATABASE_NAME)
					.getPath(), databaseKey, null);
		}

		@Override
		public synchronized SQLiteDatabase getReadableDatabase(char[] password) {
			if (mDb == null) {
				return super.getReadableDatabase(password);
			} else {
				return mDb;
			}
		}

		@Override
		public synchronized void close() {
			try {
				// Errors while closing the extra handle are ignored so that the superclass close
				// still runs.
				mDb.close();
			} catch (Exception e) {
			}
			mDb = null;
			super.close();
		}

	}

	/**
	 * Before Honeycomb the transaction is begun with raw SQL, where BEGIN IMMEDIATE takes the
	 * write lock at once.
	 */
	private void beginTransaction(SQLiteDatabase return_db) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return_db.beginTransaction();
		} else {
			return_db.execSQL("BEGIN IMMEDIATE");
		}
	}

	private boolean setTransactionSuccessful(SQLiteDatabase return_db) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return_db.setTransactionSuccessful();
		}
		// Returns true on every API level; endTransaction uses that value to choose COMMIT on
		// older levels.
		return true;
	}

	private void endTransaction(SQLiteDatabase return_db, boolean success) {
		// On newer API levels endTransaction commits only if setTransactionSuccessful ran, so the
		// success flag matters only on the raw-SQL path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return_db.endTransaction();
		} else {
			return_db.execSQL(success ? "COMMIT" : "ROLLBACK");
		}
	}

	public static final String INSERT_OR_UPDATE_DIGITAL = "INSERT_OR_UPDATE_DIGITAL";

	/**
	 * Returns the r_db_id of the first row with this domain, user id and type, whatever its used
	 * flag, or -1 when there is none; AUTOINCREMENT ids start at 1, so -1 cannot clash with a real
	 * id.
	 */
	private long findDigital(SQLiteDatabase return_db, String domain, String userId,
			int digitalType) {
		String query = "SELECT * FROM " + TABLE_DIGITAL + " WHERE " + DigitalItem.ROW_DOMAIN
				+ "= ? AND " + DigitalItem.ROW_USER_ID + "= ? AND "
				+ DigitalItem.ROW_DIGITAL_TYPE + "= ?";
		
		Cursor cursor = null;
		try {
			cursor = return_db.rawQuery(query, new String[] { domain, userId, "" + digitalType });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor.getLong(cursor.getColumnIndex(DigitalItem.ROW_DB_ID));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return -1;
	}

	private Uri insertOrUpdateDigital(Uri uri, ContentValues values) {
		SQLiteDatabase.loadLibs(getContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase(databaseKey);

		beginTransaction(db);

		String domain = values.getAsString(DigitalItem.ROW_DOMAIN);
		String userId = values.getAsString(DigitalItem.ROW_USER_ID);
		// The type must be present in values, because a missing one fails when the Integer is
		// unboxed.
		int digitalType = values.getAsInteger(DigitalItem.ROW_DIGITAL_TYPE);
		boolean isSuccess = false;
		try {
			long contentId = findDigital(db, domain, userId, digitalType);
			if (contentId < 0) {
				// If the insert or update throws, isSuccess stays false, the transaction is rolled
				// back, and the exception propagates without a change notification.
				db.insertOrThrow(TABLE_DIGITAL, null, values);
			} else {
				String selection = DigitalItem.ROW_DB_ID + " = " + contentId;
				db.update(TABLE_DIGITAL, values, selection, null);
			}

			isSuccess = setTransactionSuccessful(db);
		} finally {
			endTransaction(db, isSuccess);
		}
		getContext().getContentResolver().notifyChange(uri, null);

		// Returns the request URI, query parameter included, rather than a row URI.
		return uri;
	}

}
