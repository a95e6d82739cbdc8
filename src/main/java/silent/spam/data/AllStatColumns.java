package silent.spam.data;

import android.net.Uri;
import android.provider.BaseColumns;

// Spam messages per sender over all months.
public final class AllStatColumns implements BaseColumns
{
	// Class access URI
	public static final Uri allStatUri = Uri.parse("content://silent.spam/allstat");

}
