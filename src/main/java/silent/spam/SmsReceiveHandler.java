/*
 * Handles one incoming SMS broadcast: it drops duplicates, leaves the message alone until the
 * license is accepted, then lets SpamFilter.is_not_spam decide. Normal messages go to NotSpamServ.
 * Spam is marked, kept as a marked copy in the system store when allowed, handed to SpamServ, and
 * the broadcast is aborted.
 */
package silent.spam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import silent.spam.data.Mes;
import silent.spam.filter.SpamFilter;
import silent.spam.services.NotSpamServ;
import silent.spam.services.SpamServ;

public class SmsReceiveHandler {
	/**
	 * When several of the app's receivers get the same ordered broadcast, the first one sets
	 * "silent.spam"=1 in the shared result extras so the rest return true, and it records its
	 * receiver number under "used_receiver". From KitKat on, this step is skipped.
	 */
	private boolean isAlreadyHandled(PrefsContext prefs, BroadcastReceiver rec, int currentReceiverNumber) {
		if (SmsUtils.isKitKatOrNewer()) {
			return false;
		}
		Bundle bun = rec.getResultExtras(true);
		int id = bun.getInt("silent.spam");
		if (id == 1) {
			return true;
		}
		bun.putInt("silent.spam", 1);
		int usedRec = Integer.parseInt(prefs.prefs.getString("used_receiver", "0"));
		if (usedRec != currentReceiverNumber) {
			SharedPreferences.Editor edit = prefs.prefs.edit();
			edit.putString("used_receiver", Long.toString(currentReceiverNumber));
			edit.commit();
		}
		return false;
	}

	public void onReceive(Context context, Intent intent, BroadcastReceiver rec, int currentReceiverNumber) {
		PrefsContext prefs = new PrefsContext(context);
		if (!isAlreadyHandled(prefs, rec, currentReceiverNumber)) {
			if (SmsUtils.checkLicenseAccepted(prefs)) {
				SmsUtils.promptReadme(prefs);
				Bundle bundle = intent.getExtras();
				Mes msg = new Mes(bundle);

				if (SpamFilter.is_not_spam.check(prefs, msg)) {
					msg.spam = 0;
					Intent ii = new Intent(context, NotSpamServ.class);
					ii.putExtra("Msg", msg);
					context.startService(ii);
				} else {
					msg.spam = 1;
					if (DefaultSmsHelper.isDefaultSmsApp(prefs)) {
						// processed=1 means the spam was stored as a marked copy or keeping is
						// off. 0 means the copy failed or the app is not the default SMS app.
						if (prefs.prefs.getBoolean("pref_nodel", true)) {
							Mes copyWithMark;
							try {
								copyWithMark = msg.copyWithMark(prefs);
								Mes.insertIntoAndroid(prefs, copyWithMark);
								msg.smsId = copyWithMark.smsId;
								msg.processed = 1;
							} catch (Exception e) {
								msg.processed = 0;
								e.printStackTrace();
							}
						} else {
							msg.processed = 1;
						}
					} else {
						msg.processed = 0;
					}
					Intent ii1 = new Intent(context, SpamServ.class);
					ii1.putExtra("Msg", msg);
					context.startService(ii1);
					rec.abortBroadcast();
				}
			}
		}
	}
}
