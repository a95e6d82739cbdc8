package silent.spam.services;

import android.content.Context;
import android.database.MatrixCursor;

/**
 * In-memory cursor for the test group action: column 0 holds a few placeholder item ids.
 */
class PlaceholderCursor extends MatrixCursor {

	PlaceholderCursor(Context context) {
		super(new String[] { "_id" });
		for (long item = 1; item <= 3; item++) {
			addRow(new Object[] { item });
		}
	}
}
