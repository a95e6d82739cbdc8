package silent.spam.data;

import android.net.Uri;
import android.provider.BaseColumns;

// All months that have messages
public final class MonthIntervalsColumns implements BaseColumns
{
	// Class access URI
	public static final Uri monthIntervalsUri = Uri.parse("content://silent.spam/monthintervals");


}
