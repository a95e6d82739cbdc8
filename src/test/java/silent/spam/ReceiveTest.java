/*
 * Drives incoming SMS through the app the way the system delivers them: Host builds the broadcast,
 * runServices runs any service the receiver queued, and the tests then read the message store, the
 * inbox, the notices and the preferences. One test covers the case where another app is the
 * default SMS app, and the broadcast is then aborted for spam. Another covers the app as the
 * default, where it writes or marks inbox copies. The others cover the counters behind the
 * periodic notices, and the move of old preference keys when PrefsContext is built.
 */
package silent.spam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephony;

import silent.spam.data.MessagesColumns;
import silent.spam.data.SmsInboxUri;
import silent.spam.form.Stat;
import silent.spam.services.NotSpamServ;
import silent.spam.services.SpamServ;

public class ReceiveTest extends Host {
	/**
	 * The broadcast that every app can receive and an ordered receiver can abort.
	 */
	private static final String RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * The broadcast that only the default SMS app receives.
	 */
	private static final String DELIVER = "android.provider.Telephony.SMS_DELIVER";

	/**
	 * Filled by the receiver the first test registers, so it stays empty while the app aborts the
	 * broadcast.
	 */
	private final List<String> later = new ArrayList<String>();

	/** One spam SMS through the app, its notices cleared first. */
	private void spam() throws Exception {
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		receive(RECEIVED, "+15550001", "a prize");
		runServices();
	}

	// While another app is the default SMS app, spam is stored and the broadcast aborted
	@Test
	public void receivedSmsIsSorted() throws Exception {
		agree();
		pref("pref_spam_words", "prize");
		pref("pref_receiving", true);
		pref("pref_silent_notify", true);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				later.add(intent.getAction());
			}
		}, new IntentFilter(RECEIVED));
		// The text holds the spam word "prize", so the test's receiver must see nothing and
		// SpamServ is the queued service.
		receive(RECEIVED, "+15550001", "win a prize now");
		assertTrue(later.isEmpty());
		assertEquals(SpamServ.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		runServices();
		// Code 4 is the spam-word rule, and processed 0 marks spam kept only in the app's store.
		assertEquals("[+15550001 | win a prize now | |4| | 0]", rows(MessagesColumns.messagesUri, "sender", "body", "reason", "processed").toString());

		// No spam word this time: the broadcast reaches the test's receiver, NotSpamServ is
		// queued, and nothing is added to the store.
		receive(RECEIVED, "+15550002", "hello");
		assertEquals(1, later.size());
		assertEquals(NotSpamServ.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		runServices();
		assertTrue(notice("hello") != null);
		assertEquals(1, rows(MessagesColumns.messagesUri, "sender").size());

		receive(RECEIVED, "+15550003", "a prize");
		runServices();
		// Each spam keeps its own notice, whose intent carries the sender of its own message.
		assertEquals("+15550001", shadowOf(notice("win a prize now").contentIntent).getSavedIntent().getStringExtra("Sender"));
		assertEquals("+15550003", shadowOf(notice("a prize").contentIntent).getSavedIntent().getStringExtra("Sender"));

		// a phone where no app holds the default SMS role filters too
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
		receive(RECEIVED, "+15550004", "a prize");
		runServices();
		// The third spam row shows that filtering also runs with no default SMS app set.
		assertEquals(3, rows(MessagesColumns.messagesUri, "sender").size());
	}

	// As the default SMS app, good SMS go to the inbox, spam leaves a marked copy there
	@Test
	public void deliveredSmsIsWrittenOrMarked() throws Exception {
		agree();
		// Making the app the default SMS app is what lets it receive DELIVER.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
		pref("pref_spam_words", "prize");
		receive(DELIVER, "+15550002", "hello");
		runServices();
		receive(DELIVER, "+15550001", "a prize");
		runServices();
		// Mark type 3 with markread gives the third copy the label as its address and read 1,
		// while the earlier copy got the label as a prefix of the body.
		pref("pref_markType", "3");
		pref("pref_markread", true);
		receive(DELIVER, "+15550003", "a prize");
		runServices();
		assertEquals("[1 | +15550002 | hello | 0, 2 | +15550001 | SPAM:\na prize | 0, 3 | SPAM | +15550003:\na prize | 1]",
				rows(SmsInboxUri.smsInboxUri, "_id", "address", "body", "read").toString());
		// sms_id ties each stored spam to its inbox copy, and processed is 1 for both.
		assertEquals("[+15550001 | 2 | 1, +15550003 | 3 | 1]", rows(MessagesColumns.messagesUri, "sender", "sms_id", "processed").toString());
	}

	// The monthly and every-100 notices, and the process prompt as pref_processType says
	@Test
	public void spamServiceNotices() throws Exception {
		agree();
		pref("pref_spam_words", "prize");
		// Setting the stored month one month back, wrapping from January to December, makes the
		// next spam raise the monthly notice.
		pref("last_notify_month", Integer.toString((Calendar.getInstance().get(Calendar.MONTH) + 11) % 12));
		pref("count_filtered", "10");
		spam();
		Intent open = shadowOf(notice("Spam filtered last month: see the statistics").contentIntent).getSavedIntent();
		assertEquals(Stat.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("SecondMonth", 0));
		assertTrue(notice("Process spam") == null);
		spam();
		// The month stored by the first notice stops a second one.
		assertTrue(notice("Spam filtered last month: see the statistics") == null);
		// At 99, the next spam reaches 100 and raises the every-100 notice.
		pref("count_filtered", "99");
		spam();
		Intent hundred = shadowOf(notice("Another 100 spam messages filtered: see the statistics").contentIntent).getSavedIntent();
		// Opening Stat with that notice's intent, as a tap would, must leave count_filtered at 1.
		Robolectric.buildActivity(Stat.class, hundred).setup();
		idle();
		assertEquals("1", prefs.prefs.getString("count_filtered", ""));

		pref("pref_processType", "2");
		// With process type 2, the first spam after this raises the prompt and the next spam does
		// not.
		pref("messages_from_process", "10");
		spam();
		assertTrue(notice("Process spam") != null);
		spam();
		assertTrue(notice("Process spam") == null);
		pref("pref_processType", "4");
		// Type 4 compares against a day eight days back, in milliseconds, so the prompt appears
		// once more.
		pref("last_process_day", Long.toString(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));
		spam();
		assertTrue(notice("Process spam") != null);
		spam();
		assertTrue(notice("Process spam") == null);
	}

	// The keys of old versions move to the new ones on the upgrade into 13, and only then
	@Test
	public void oldKeysMoveOnUpgrade() {
		// Version 12 marks prefs written before the upgrade to 13.
		pref("version_code", "12");
		pref("pref_shortlen", "7");
		String[][] moves = { { "pref_on_first_mes", "pref_notification" }, { "pref_on", "pref_not_numbers_is_spammers" },
				{ "pref_num_without_plus", "pref_long_numbers_without_plus_is_spammers" }, { "pref_short", "pref_short_numbers_is_spammers" },
				{ "pref_not_contacts", "pref_not_contacts_is_spammers" } };
		for (String[] move : moves) {
			pref(move[0], true);
		}
		// Only building a PrefsContext runs the key moves; the prefs field reads the same stored
		// values afterwards.
		new PrefsContext(app);
		assertEquals("7", prefs.prefs.getString("pref_short_len", ""));
		for (String[] move : moves) {
			assertTrue(move[1], prefs.prefs.getBoolean(move[1], false));
		}
		assertEquals("13", prefs.prefs.getString("version_code", ""));
		pref("pref_short_len", "4");
		// The version is now 13, so a second build must leave the new key's value alone.
		new PrefsContext(app);
		assertEquals("4", prefs.prefs.getString("pref_short_len", ""));
	}
}
