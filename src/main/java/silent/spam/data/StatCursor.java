/*
 * Wraps SQLite query results so that string reads of two columns come back formatted for display.
 * An 'smonth' key in month.year form becomes a localized month name followed by the year, and a
 * 'dt' value in Unix seconds becomes a date-time string. Every other column is returned unchanged.
 */
package silent.spam.data;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.text.SimpleDateFormat;
import java.util.Date;

import silent.spam.R;

public class StatCursor extends SQLiteCursor
{
	private final Context context;

	public StatCursor(SQLiteDatabase db,
					  SQLiteCursorDriver driver, String editTable, SQLiteQuery query, Context context)
	{
		super(db, driver, editTable, query);
		this.context = context;
	}

    // Shows month keys as month names and unix times as readable dates
    @Override
    public String getString(int columnIndex)
    {
        String res = super.getString(columnIndex);
		// The first two characters are the month number and the text from index 3 on is the year,
		// so for "07.xxxx" mn is 7 and entry 6 of month_names is used. A value that does not
		// parse, such as the 'all' row, lands in the catch and shows the all_records text.
		if (getColumnName(columnIndex).equals("smonth")) {
		        try {
		        	final int mn = Integer.parseInt(res.substring(0,2));
		        	res = context.getResources().getTextArray(R.array.month_names)[mn-1] + " " + res.substring(3);
		        }
		        catch ( Exception e ) {
		        	res = context.getResources().getText(R.string.all_records).toString();
		        }
       		} else 	if (getColumnName(columnIndex).equals("dt")) {
       			// dt holds seconds, while Date expects milliseconds, hence the factor of 1000; the
       			// text uses the default date-time format.
       			Date dt=new Date(Long.parseLong(res)*1000);
                res = SimpleDateFormat.getDateTimeInstance().format(dt);
		}
		return res;
	}
}
