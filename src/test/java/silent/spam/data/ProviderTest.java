/*
 * Checks the app's content provider through the ContentResolver. Raw message rows are inserted,
 * then the month, sender and interval views are read back through Host.rows. The views must refuse
 * writes, and item uris must address a single row.
 */
package silent.spam.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;

import silent.spam.Host;

// The app's provider counts stored messages by sender and month, shown readably
public class ProviderTest extends Host {

	/**
	 * Only sender, body and dt are set, so every other column takes the provider's defaults.
	 */
	private void insert(String sender, long dt) {
		ContentValues values = new ContentValues();
		values.put("sender", sender);
		values.put("body", "spam");
		values.put("dt", dt);
		app.getContentResolver().insert(MessagesColumns.messagesUri, values);
	}

	/**
	 * Passes only if the call throws IllegalArgumentException; any other outcome fails.
	 */
	private void refused(Runnable call) {
		try {
			call.run();
			assertTrue("not refused", false);
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void viewsCountBySenderAndMonth() {
		insert("+15550001", MARCH);
		insert("+15550001", MARCH);
		insert("+15550001", APRIL);
		insert("+15550002", APRIL);
		// The two inserts at MARCH collapse into one row with a count of 2, and the rows come out
		// in month order.
		assertEquals("[03.2026 | +15550001 | 2, 04.2026 | +15550001 | 1, 04.2026 | +15550002 | 1]",
				rows(MonthStatColumns.monthStatUri, "month", "sender", "cnt").toString());
		assertEquals("[+15550001 | 3, +15550002 | 1]", rows(AllStatColumns.allStatUri, "sender", "cnt").toString());
		assertEquals("[All records, March 2026, April 2026]", rows(MonthIntervalsColumns.monthIntervalsUri, "smonth").toString());
		// Row 1 is the sender whose dt is shown as formatted text that includes the year.
		assertTrue(rows(AllStatColumns.allStatUri, "dt").get(1).contains("2026"));

		for (final Uri view : new Uri[] { MonthStatColumns.monthStatUri, AllStatColumns.allStatUri, MonthIntervalsColumns.monthIntervalsUri }) {
			// Each view must reject insert and delete with IllegalArgumentException.
			refused(() -> app.getContentResolver().insert(view, new ContentValues()));
			refused(() -> app.getContentResolver().delete(view, null, null));
		}

		// an item uri reaches its own row alone, with no where and no order given
		ContentValues done = new ContentValues();
		done.put("processed", 1);
		app.getContentResolver().update(ContentUris.withAppendedId(MessagesColumns.messagesUri, 2), done, null, null);
		// Only row 2 changed, so the other three rows keep processed 0.
		assertEquals("[0, 1, 0, 0]", rows(MessagesColumns.messagesUri, "processed").toString());
		// Id 4 is the fourth insert, the only row from +15550002.
		Cursor one = app.getContentResolver().query(ContentUris.withAppendedId(AllStatColumns.allStatUri, 4), null, null, null, null);
		one.moveToFirst();
		assertEquals("+15550002", one.getString(one.getColumnIndex("sender")));
		one.close();
	}
}
