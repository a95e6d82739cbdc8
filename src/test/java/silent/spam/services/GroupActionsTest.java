/*
 * Checks the group actions started from the Stat menu, from the settings screen or directly:
 * processing stored spam, checking the whole inbox, restoring all spam, and the test action. Most
 * tests answer the question dialog through confirm, which makes the action screen the default SMS
 * app and expects the Progress screen to start. They then run the services and compare the inbox
 * rows and the stored messages' columns with fixed strings.
 */
package silent.spam.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephony;

import phone.Phone;
import silent.spam.Host;
import silent.spam.PrefsContext;
import silent.spam.R;
import silent.spam.data.Mes;
import silent.spam.data.MessagesColumns;
import silent.spam.data.SmsInboxUri;
import silent.spam.form.AppPref;
import silent.spam.form.Progress;
import silent.spam.form.Stat;

public class GroupActionsTest extends Host {
	/**
	 * The phone's inbox, read back after each action.
	 */
	private final Uri inbox = SmsInboxUri.smsInboxUri;

	/** The settings entry with this title opens its question, and the user answers yes. */
	private void confirmFromSettings(String title, String question) throws Exception {
		AppPref settings = Robolectric.buildActivity(AppPref.class).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		// Every entry whose title matches has its intent started, not just the first one.
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference entry = screen.getPreference(i);
			if (title.equals(entry.getTitle())) {
				settings.startActivity(entry.getIntent());
			}
		}
		confirm(question);
	}

	/** The question screen asks, the user answers yes, the action screen becomes the default SMS app. */
	private void confirm(String question) throws Exception {
		next();
		// The count inside the question is checked exactly, so a wrong count fails here.
		assertEquals(question, shadowOf(dialog()).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		// Progress is expected next only after the action screen has become the default SMS app.
		becomeDefault(next().get());
		assertEquals(Progress.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// Unprocessed spam becomes a marked copy (or goes, pref_nodel off), and the rows are processed
	@Test
	public void processSpam() throws Exception {
		agree();
		store("+15550001", "a prize", MARCH, 0);
		// One message is stored with 0 and one with 1, and the question below counts 1
		// unprocessed, so the last argument 1 marks a message as already processed.
		store("+15550002", "a prize", MARCH, 1);
		shadowOf(Robolectric.buildActivity(Stat.class).setup().get()).clickMenuItem(R.id.proc_sp);
		confirm("You have 1 unprocessed spam messages. Process them?");
		runServices();
		// Only the unprocessed +15550001 is replaced by a copy with the "SPAM:\n" prefix; the
		// processed one stays as it was.
		assertEquals("[+15550002 | a prize, +15550001 | SPAM:\na prize]", rows(inbox, "address", "body").toString());
		assertEquals("[1, 1]", rows(MessagesColumns.messagesUri, "processed").toString());

		pref("pref_nodel", false);
		// The default goes back to another app so that confirm's becomeDefault step takes effect
		// again.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(Phone.OTHER_SMS_APP);
		store("+15550003", "a prize", MARCH, 0);
		// This message's SMS is removed from the phone before processing, so processing finds no
		// inbox row for it.
		Mes.deleteFromAndroid(prefs, store("+15550004", "a prize", MARCH, 0).smsId);
		shadowOf(Robolectric.buildActivity(Stat.class).setup().get()).clickMenuItem(R.id.proc_sp);
		confirm("You have 2 unprocessed spam messages. Process them?");
		runServices();
		// The two rows from the first part remain; +15550003 is removed without a copy, and
		// +15550004 was already gone, so 2 rows are left.
		assertEquals(2, rows(inbox, "_id").size());
		assertEquals("[1, 1, 1, 1]", rows(MessagesColumns.messagesUri, "processed").toString());
		// Both messages count toward the progress, including the one whose SMS had been removed.
		assertTrue(notice("Processing: 2/2") != null);
	}

	// The Progress screen's interrupt stops the run after the item in hand
	@Test
	public void interruptStopsProcessing() throws Exception {
		agree();
		for (int i = 0; i < 5; i++) {
			store("+1555000" + i, "a prize", MARCH, 0);
		}
		shadowOf(Robolectric.buildActivity(Stat.class).setup().get()).clickMenuItem(R.id.proc_sp);
		confirm("You have 5 unprocessed spam messages. Process them?");
		// The service intent is taken without running it, so the run can be driven by hand
		// alongside the Progress screen.
		Intent run = shadowOf(app).getNextStartedService();
		// Progress gets the same servID as the run, so its interrupt reaches this run.
		Robolectric.buildActivity(Progress.class, new Intent(app, Progress.class).putExtra("servID", run.getIntExtra("servID", 0))).setup();
		Robolectric.buildService(ProcessSpamServ.class, run).create().startCommand(0, 1);
		// This waits up to about 10 seconds until at least one message is processed, so the
		// interrupt lands during the run.
		for (int wait = 0; wait < 1000 && Mes.countUnprocessed(prefs) == 5; wait++) {
			Thread.sleep(10);
		}
		click(AlertDialog.BUTTON_POSITIVE);
		Thread.sleep(1500);
		// Counting twice, a second apart, shows that no more messages are processed; left > 0
		// shows the run stopped before all five were done.
		int left = Mes.countUnprocessed(prefs);
		Thread.sleep(1000);
		assertEquals(left, Mes.countUnprocessed(prefs));
		assertTrue(left > 0);
	}

	// The whole inbox is checked: its spam is stored and marked, the rest left alone
	@Test
	public void checkTheWholeInbox() throws Exception {
		agree();
		pref("pref_spam_words", "prize");
		String[][] sms = { { "+15550001", "a prize" }, { "+15550002", "hello" } };
		for (String[] one : sms) {
			Mes mes = new Mes();
			mes.address = one[0];
			mes.body = one[1];
			mes.dateSeconds = MARCH;
			// The messages go straight into the phone's inbox, so the store starts empty.
			Mes.insertIntoAndroid(prefs, mes);
		}
		confirmFromSettings("Check and process all SMS", "You have 2 SMS in the inbox. Check them all?");
		runServices();
		assertEquals("[+15550002 | hello, +15550001 | SPAM:\na prize]", rows(inbox, "address", "body").toString());
		// Only the spam message is stored, and it is stored already processed.
		assertEquals("[+15550001 | a prize | |4| | 1]", rows(MessagesColumns.messagesUri, "sender", "body", "reason", "processed").toString());
	}

	// Every stored message goes back to the inbox as it came, and the store empties
	@Test
	public void restoreAllSpam() throws Exception {
		agree();
		pref("pref_spam_words", "prize");
		// The app must be the default SMS app for SMS_DELIVER to reach it and store the two
		// messages.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
		receive("android.provider.Telephony.SMS_DELIVER", "+15550001", "a prize");
		receive("android.provider.Telephony.SMS_DELIVER", "+15550002", "win a prize");
		runServices();
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(Phone.OTHER_SMS_APP);
		confirmFromSettings("Restore all spam", "You have 2 spam messages. Put them all back in the inbox?");
		runServices();
		// The bodies come back without the SPAM prefix.
		assertEquals("[+15550001 | a prize, +15550002 | win a prize]", rows(inbox, "address", "body").toString());
		assertEquals(0, rows(MessagesColumns.messagesUri, "_id").size());
	}

	// The test group action steps through its placeholder items and ends with its success notice
	@Test
	public void testGroupAction() throws Exception {
		agree();
		PrefsContext screen = new PrefsContext(Robolectric.buildActivity(Stat.class).setup().get());
		int servId = ProgressActionService.launchProgressService(screen, TestGroupActServ.class);
		// The Progress screen is started with the id returned for the run.
		assertEquals(servId, shadowOf(app).getNextStartedActivity().getIntExtra("servID", 0));
		runServices();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification under that id ends at the third of three steps.
		assertEquals("test progress message3/3", shadowOf(manager).getNotification(servId).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(notice("test ok message") != null);
	}
}
