package silent.spam.data;

import android.net.Uri;

// URI of all SMS messages on the device.
public class SmsUri {
/**
 * Base URI of the system SMS provider, shared by all callers.
 */
public static final Uri smsUri = Uri.parse("content://sms/");
}
