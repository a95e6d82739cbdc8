// The phone's part of a run under Robolectric: registers the SMS and Contacts stand-ins and makes
// another package the default SMS app, as on a phone where the user keeps their own SMS app.
package phone;

import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephony;

public class Phone {
	public static final String OTHER_SMS_APP = "com.example.sms";

	public static void install() {
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(OTHER_SMS_APP);
	}
}
