// Stand-in for the phone's SMS provider (content://sms, content://sms/inbox), which Robolectric
// lacks: one in-memory SQLite table with the columns the app reads and writes.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class SmsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER,"
				+ " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
		return true;
	}

	// content://sms/<id> names one row; content://sms/ and content://sms/inbox/ name them all
	private static String rowId(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && TextUtils.isDigitsOnly(last) ? last : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String id = rowId(uri);
		if (id != null) {
			return db.query("sms", projection, "_id = ?", new String[] { id }, null, null, sortOrder);
		}
		return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String id = rowId(uri);
		if (id != null) {
			return db.delete("sms", "_id = ?", new String[] { id });
		}
		return db.delete("sms", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// This stub always throws, whereas the platform's SMS provider updates the matching rows.
		throw new UnsupportedOperationException("the app does not update SMS");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
