/*
 * Serves an in-memory SQLite images table as a content provider, so the app can insert image rows
 * that carry a _data path and query them back. Inserts add rows; deletes and updates change
 * nothing and report zero rows.
 */
package dalnetia.v2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The media store as Android keeps it for an app of this target SDK (27), which may write _data;
 * Robolectric's own fake refuses that.
 */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, empty each time the provider is created.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, description TEXT,"
                + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
        // A URI ending in digits addresses one row by _id; the caller's selection and sort order
        // are then ignored.
        if (uri.getLastPathSegment().matches("\\d+")) {
            return db.query("images", columns, "_id=?", new String[] {uri.getLastPathSegment()}, null, null, null);
        }
        return db.query("images", columns, where, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri item = ContentUris.withAppendedId(uri, db.insert("images", null, values));
        // Observers of the new row's URI are notified, so cursors watching the images URI learn of
        // the insert.
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        return 0;
    }
}
