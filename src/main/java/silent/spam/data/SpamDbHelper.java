package silent.spam.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Creates and upgrades the spam database and its statistic views.
class SpamDbHelper extends SQLiteOpenHelper
{
	
	private void createViews(SQLiteDatabase db) {
        // Messages per month grouped by sender
        db.execSQL("DROP VIEW IF EXISTS monthstat");
        // Month key is two-digit month, a dot, then four-digit year, taken from DT in unix
        // seconds. StatCursor reads the first two characters as the month, so the format must stay
        // "%m.%Y".
        db.execSQL("CREATE VIEW monthstat AS "
                                   + "SELECT MIN(_ID) AS _id, strftime('%m.%Y',DT,'unixepoch') AS month," 
                                   + "SENDER AS sender, COUNT(1) AS cnt, MAX(DT) AS dt"
                                   + " FROM MESSAGES"
                                   + " GROUP BY strftime('%m.%Y',DT,'unixepoch'), SENDER"
                                   + " ORDER BY dt DESC;");
  
        // Messages overall grouped by sender
        db.execSQL("DROP VIEW IF EXISTS allstat");
        // Built on monthstat, so it must be created after it. Summing the monthly counts gives
        // each sender's total.
        db.execSQL("CREATE VIEW allstat AS " 
                                   + "SELECT min(_id) as _id, sender AS sender, "
                                   + "SUM(cnt) AS cnt, MAX(dt) AS dt FROM monthstat" 
                                   + " GROUP BY sender");

        // All months with messages plus an 'all' entry for all records
        db.execSQL("DROP VIEW IF EXISTS monthintervals");
        // The extra 'all' row has _id 0 and a dt set 999999999 seconds past now, which keeps it
        // above the current time. Its smonth does not parse as a month, so StatCursor shows the
        // all-records label for it.
        db.execSQL("CREATE VIEW monthintervals AS " 
                                   + "SELECT min(_id) as _id, month AS month, "
                                   + "month AS smonth, MAX(DT) AS dt FROM monthstat"
                                   + " GROUP BY month "
                                   + "UNION ALL " 
                                   + "SELECT 0 as _id,'all' as month,'all' as smonth, "
                                   + "strftime('%s','now')+999999999 as dt");
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + MESSAGES_TABLE + " ( "
		                           // Unique id
		                           + "_id INTEGER PRIMARY KEY,"
		                           // Adding messages date (Unix type)
		                           + "dt INTEGER DEFAULT (strftime('%s','now')),"
		                           // The number from which sms was received
		                           + "sender TEXT,"
		                           // Text of message
		                           + "body TEXT,"
		                           // Reasons for which a message is classified as spam
		                           + "reason TEXT,"
		                           // The ID of the received SMS
		                           + "sms_id INTEGER,"
		                           // Indicator of whether the message is processed
		                           + "processed INTEGER DEFAULT 0 "
		                           + " );");
		                           
		createViews(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion)
	{
		// Views are dropped and recreated on every upgrade. DROP VIEW IF EXISTS makes this
		// repeatable.
		createViews(db);
		// Trying to remove obsolete PDU table.
		if (newVersion>11) {
			try {
			        // No IF EXISTS here, so a missing table throws. The exception is swallowed so
			        // the upgrade continues.
			        db.execSQL("DROP TABLE "+PDUS_TABLE+";");
			} 
			catch (Exception e) {
			}
		}
		
		// Only runs when crossing into version 15 from below it. onCreate already declares
		// processed.
		if (oldVersion<15 && newVersion>14) {
			// Add processed column for version 15.
			db.execSQL("ALTER TABLE "+MESSAGES_TABLE+" ADD COLUMN "
		                        	+ "processed"
		                        	+ " INTEGER DEFAULT 0 ;");
		}
		
		// IF NOT EXISTS lets this run on every upgrade without failing.
		db.execSQL("CREATE INDEX IF NOT EXISTS "+SMS_ID_INDEX_TABLE+" ON "
					+ MESSAGES_TABLE + " (sms_id);");

	}

	SpamDbHelper(Context context)
	{
		super(context, DATABASE_NAME, new ContextCursorFactory( context ), DATABASE_VERSION);
	}

	
	
	private static final String DATABASE_NAME = "silentspam.db";
	/**
	 * Raising this makes onUpgrade run with the stored and new versions.
	 */
	private static final int DATABASE_VERSION = 15;
	static final String MESSAGES_TABLE = "messages";
	static final String PDUS_TABLE = "pdus";
	static final String SMS_ID_INDEX_TABLE = "ISMSID";


}
