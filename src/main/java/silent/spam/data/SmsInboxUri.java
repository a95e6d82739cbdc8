package silent.spam.data;

import android.net.Uri;

// URI of the incoming SMS messages on the device.
public class SmsInboxUri {
	/**
	 * Covers only the inbox folder, a narrower set than smsUri.
	 */
	public static final Uri smsInboxUri = 
	Uri.parse("content://sms/inbox/");
}
