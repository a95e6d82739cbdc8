/*
 * Handles a message that is not treated as spam, passed as the Msg extra. When this app is the
 * default SMS app, it writes the message into the Android store itself. Then, depending on two
 * preferences, it may offer to blacklist a first-time sender who is not in contacts and may show a
 * notification.
 */
package silent.spam.services;

import android.app.IntentService;
import android.content.Intent;

import silent.spam.DefaultSmsHelper;
import silent.spam.PrefsContext;
import silent.spam.SmsUtils;
import silent.spam.data.Mes;
import silent.spam.filter.SpamFilter;

public class NotSpamServ extends IntentService {
	private PrefsContext context;
	
	public NotSpamServ() {
		super("SilentSpamNService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		context = new PrefsContext(this);
		Mes mes = intent.getParcelableExtra("Msg");

		if (DefaultSmsHelper.isDefaultSmsApp(context)) {
			Mes.insertIntoAndroid(context, mes);
		}
		if (context.prefs.getBoolean("pref_notification", false)) {
			if (SpamFilter.not_found_in_contacts.check(context, mes) && SpamFilter.is_first_mes.check(context, mes)) {
				SmsUtils.openAddToBlackList(context, mes.address);
			}
		} 
		if (context.prefs.getBoolean("pref_receiving", false)) {
			SmsUtils.showNotSpamNotification(context, mes);
		}
	}
}
