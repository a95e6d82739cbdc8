package silent.spam.data;

import android.net.Uri;
import android.provider.BaseColumns;

// Saved spam messages
public final class MessagesColumns implements BaseColumns
{
	// Class access URI
	public static final Uri messagesUri = Uri.parse("content://silent.spam/messages");
}
