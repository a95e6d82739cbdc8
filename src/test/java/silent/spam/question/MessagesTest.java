/*
 * Follows the user from the main Stat screen into one sender's messages (SMSText), and through the
 * reason, delete and restore buttons. It also covers white-list and black-list prompts, and the
 * default-SMS-app hand-off that the delete action (DelMes19) needs. Actions that change the inbox
 * run only after becomeDefault grants the role, and the tests compare the app's store with the
 * system inbox afterwards.
 */
package silent.spam.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import phone.Phone;
import silent.spam.Host;
import silent.spam.R;
import silent.spam.SmsUtils;
import silent.spam.data.Mes;
import silent.spam.data.MessagesColumns;
import silent.spam.data.SmsInboxUri;
import silent.spam.filter.SpamFilter;
import silent.spam.form.SMSText;
import silent.spam.form.Stat;

public class MessagesTest extends Host {
	/**
	 * The system inbox, read back to see what deletes and restores did there.
	 */
	private final Uri inbox = SmsInboxUri.smsInboxUri;

	/**
	 * The row's sixth child holds the buttons: in the tests below, 0 shows the reason, 1 deletes
	 * and 2 restores.
	 */
	private void tap(SMSText screen, int row, int button) {
		ViewGroup view = (ViewGroup) screen.getListAdapter().getView(row, null, screen.getListView());
		((ViewGroup) view.getChildAt(5)).getChildAt(button).performClick();
	}

	/** The user taps the message count of the first sender on the main screen. */
	private SMSText count(Stat stat) throws Exception {
		ListView list = stat.findViewById(android.R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.text3).performClick();
		return (SMSText) next().get();
	}

	// One sender's messages, the reason, delete one and restore one
	@Test
	public void senderMessagesReasonDeleteAndRestore() throws Exception {
		agree();
		// Stored with processed 1, and then its inbox copy is deleted below, so it exists only in
		// the app's store.
		Mes one = store("+15550001", "win one", MARCH, 1);
		store("+15550001", "win two", APRIL, 0);
		store("+15550009", "other", MARCH - 86400, 1);
		Mes.deleteFromAndroid(prefs, one.smsId);
		Stat stat = Robolectric.buildActivity(Stat.class).setup().get();
		idle();
		Spinner months = stat.findViewById(R.id.spinner1);
		// Picking a single month narrows the sender's list to one message, while "All records"
		// shows both.
		months.setSelection(2);
		idle();
		SMSText march = count(stat);
		assertEquals(1, march.getListAdapter().getCount());
		months.setSelection(0);
		idle();
		SMSText all = count(stat);
		assertEquals(2, all.getListAdapter().getCount());

		tap(all, 0, 0);
		next();
		// The store helper saved reason "|4|", which reads as the spam-word line.
		assertEquals("The text holds a spam word", shadowOf(dialog()).getMessage().toString());
		assertEquals("Why it is spam", shadowOf(dialog()).getTitle().toString());

		tap(all, 0, 1);
		next();
		// Deleting needs a confirmation and then the default-SMS-app role before it runs.
		click(AlertDialog.BUTTON_POSITIVE);
		becomeDefault(next().get());
		assertEquals("[+15550001 | win one, +15550009 | other]", rows(MessagesColumns.messagesUri, "sender", "body").toString());
		// "win two" left both the store and the inbox, and "win one" is still in the store only.
		assertEquals("[+15550009 | other]", rows(inbox, "address", "body").toString());

		SMSText left = count(stat);
		// The restore button on the one remaining row, "win one".
		tap(left, 0, 2);
		next();
		click(AlertDialog.BUTTON_POSITIVE);
		becomeDefault(next().get());
		assertEquals("[+15550009 | other]", rows(MessagesColumns.messagesUri, "sender", "body").toString());
		// The restored message is back in the inbox with its date in milliseconds, after the older
		// row because rows come out in _id order.
		assertEquals("[other | " + (MARCH - 86400) * 1000 + ", win one | " + MARCH * 1000 + "]", rows(inbox, "body", "date").toString());
	}

	// A sender from Stat goes on the white list, a first sender's notice leads to the black list
	@Test
	public void senderGoesOnTheWhiteOrBlackList() throws Exception {
		agree();
		store("+15550001", "hi", MARCH, 1);
		Stat stat = Robolectric.buildActivity(Stat.class).setup().get();
		idle();
		ListView list = stat.findViewById(android.R.id.list);
		// Tapping the sender offers the white list, and confirming creates a contact and switches
		// the list on.
		list.getAdapter().getView(0, null, list).findViewById(R.id.text2).performClick();
		next();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(SmsUtils.findContactId(prefs, "+15550001") != 0);
		assertTrue(prefs.prefs.getBoolean("pref_use_white_list", false));

		pref("pref_notification", true);
		// With pref_notification on, the first SMS from a sender name raises an "Add to the black
		// list" notice.
		receive("android.provider.Telephony.SMS_RECEIVED", "Shop", "hello");
		runServices();
		Intent prompt = shadowOf(notice("Add to the black list").contentIntent).getSavedIntent();
		Robolectric.buildActivity(Add2List.class, prompt).setup();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.prefs.getBoolean("pref_use_black_list", false));
		Mes mes = new Mes();
		mes.address = "Shop";
		mes.body = "hello";
		// The name just added to the black list is now judged spam for that reason alone.
		assertTrue(SpamFilter.is_spam.check(prefs, mes));
		assertEquals("The sender is on the black list", SpamFilter.getReason(prefs, mes.reason));
		// the sender name's contact has no phone row, and its spam notice still names it
		pref("pref_silent_notify", true);
		receive("android.provider.Telephony.SMS_RECEIVED", "Shop", "sale");
		runServices();
		assertEquals("Shop", notice("sale").extras.getString(Notification.EXTRA_TITLE));
	}

	// The action runs only once the app is the default SMS app, then the role goes back
	@Test
	public void actionRunsOnlyAsDefaultAndHandsTheRoleBack() throws Exception {
		agree();
		Mes mes = store("+15550001", "hi", MARCH, 1);
		// The row id travels as a string under MESID.
		Intent delete = new Intent(app, DelMes19.class).putExtra("MESID", Long.toString(mes.rowId));
		Activity refused = Robolectric.buildActivity(DelMes19.class, delete).setup().get();
		Intent ask = shadowOf(refused).getNextStartedActivityForResult().intent;
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
		assertEquals(app.getPackageName(), ask.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
		// A refusal finishes the screen and leaves the stored row in place.
		shadowOf(refused).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertTrue(refused.isFinishing());
		assertEquals(1, rows(MessagesColumns.messagesUri, "_id").size());

		// Once the role is granted, the delete runs.
		becomeDefault(Robolectric.buildActivity(DelMes19.class, delete).setup().get());
		assertEquals(0, rows(MessagesColumns.messagesUri, "_id").size());
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, back.getAction());
		// The role is then asked back for the app that held it before.
		assertEquals(Phone.OTHER_SMS_APP, back.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
	}
}
