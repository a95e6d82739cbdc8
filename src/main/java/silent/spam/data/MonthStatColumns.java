package silent.spam.data;

import android.net.Uri;
import android.provider.BaseColumns;

// Spam messages per sender in each month.
public final class MonthStatColumns implements BaseColumns
{
	// Class access URI
	public static final Uri monthStatUri = Uri.parse("content://silent.spam/monthstat");

}
