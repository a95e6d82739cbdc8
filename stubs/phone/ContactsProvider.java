// Stand-in for the phone's Contacts provider (authority com.android.contacts), which Robolectric
// lacks: in-memory SQLite tables of raw contacts and their data rows. A contact's id is its raw
// contact's id; a query of data rows gives each row its contact's display name.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
		db.execSQL("CREATE VIEW named AS SELECT d.*, (SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '"
				+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM data d");
		return true;
	}

	// raw_contacts or data
	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri).equals("data") ? "named" : table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (values.containsKey(ContactsContract.Data.RAW_CONTACT_ID)) {
			values.put(ContactsContract.Data.CONTACT_ID, values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
		}
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app does not delete contacts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app does not update contacts");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
