package silent.spam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;

import phone.Phone;
import silent.spam.data.Mes;
import silent.spam.question.Agreement;
import silent.spam.question.Readme;
import silent.spam.question.Readme44;

/**
 * What the tests share: the phone's stand-ins, the user's taps and the system's deliveries.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	protected static final long MARCH = 1773576000L;
	protected static final long APRIL = MARCH + 31 * 86400;
	protected Application app;
	protected PrefsContext prefs;

	@Before
	public void installPhone() {
		Phone.install();
		app = RuntimeEnvironment.getApplication();
		prefs = new PrefsContext(app);
	}

	/** The user accepts the licence on the Agreement screen, then closes the two readme screens. */
	protected void agree() {
		Robolectric.buildActivity(Agreement.class).setup();
		click(AlertDialog.BUTTON_POSITIVE);
		Robolectric.buildActivity(Readme.class).setup();
		click(AlertDialog.BUTTON_POSITIVE);
		Robolectric.buildActivity(Readme44.class).setup();
		click(AlertDialog.BUTTON_POSITIVE);
		shadowOf(app).clearNextStartedActivities();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void click(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void pref(String key, Object value) {
		if (value instanceof Boolean) {
			prefs.prefs.edit().putBoolean(key, (Boolean) value).commit();
		} else {
			prefs.prefs.edit().putString(key, (String) value).commit();
		}
	}

	/** The next activity the app started, built as the system builds it. */
	@SuppressWarnings("unchecked")
	protected ActivityController<Activity> next() throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Runs each service the app started, as Android runs an IntentService. */
	@SuppressWarnings("unchecked")
	protected void runServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<IntentService> type = (Class<IntentService>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildIntentService(type, intent).create().handleIntent();
		}
	}

	/** The system delivers an SMS as an ordered broadcast of GSM deliver PDUs, from a number or a sender name. */
	protected void receive(String action, String address, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = address.replace("+", "");
		if (digits.matches("\\d+")) {
			pdu.write(new byte[] { 0, 4, (byte) digits.length(), (byte) (address.startsWith("+") ? 0x91 : 0x81) });
			for (int i = 0; i < digits.length(); i += 2) {
				int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
				pdu.write(high << 4 | (digits.charAt(i) - '0'));
			}
		} else {
			// A sender name: its septets packed, as the network sends an alphanumeric address.
			pdu.write(new byte[] { 0, 4, (byte) ((address.length() * 7 + 3) / 4), (byte) 0xD0 });
			int bits = 0, septets = 0;
			for (char c : address.toCharArray()) {
				septets |= c << bits;
				for (bits += 7; bits >= 8; bits -= 8, septets >>= 8) {
					pdu.write(septets);
				}
			}
			if (bits > 0) {
				pdu.write(septets);
			}
		}
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(new byte[] { 0, 8, 0x62, 0x21, 0x11, 0x21, 0x43, 0x65, 0, (byte) text.length });
		pdu.write(text);
		Intent sms = new Intent(action).putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp");
		app.sendOrderedBroadcast(sms, null);
		idle();
	}

	/** An SMS in the inbox, kept in the app's store too: unprocessed with no inbox id, as SpamServ keeps spam. */
	protected Mes store(String address, String body, long dateSeconds, int processed) {
		Mes mes = new Mes();
		mes.address = address;
		mes.body = body;
		mes.dateSeconds = dateSeconds;
		mes.processed = processed;
		mes.reason = "|4|";
		Mes.insertIntoAndroid(prefs, mes);
		Long smsId = mes.smsId;
		mes.smsId = processed == 0 ? null : smsId;
		Mes.insertIntoOurBase(prefs, mes);
		mes.smsId = smsId;
		return mes;
	}

	/** The user answers yes in the system's "change default SMS app" dialog the activity asked for, and so when the role goes back. */
	protected void becomeDefault(Activity activity) {
		Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(ask.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
		shadowOf(app).clearNextStartedActivities();
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
		idle();
		Intent back = shadowOf(app).peekNextStartedActivity();
		if (back != null && Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT.equals(back.getAction())) {
			ShadowTelephony.ShadowSms.setDefaultSmsPackage(back.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
		}
	}

	/** Rows of a query, their columns joined by " | ". */
	protected List<String> rows(Uri uri, String... columns) {
		List<String> rows = new ArrayList<String>();
		Cursor cs = app.getContentResolver().query(uri, columns, null, null, "_id");
		while (cs.moveToNext()) {
			String row = cs.getString(0);
			for (int i = 1; i < columns.length; i++) {
				row += " | " + cs.getString(i);
			}
			rows.add(row);
		}
		cs.close();
		return rows;
	}

	/** The notice that shows this text, or null. */
	protected Notification notice(String text) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notice : shadowOf(manager).getAllNotifications()) {
			if (text.equals(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
				return notice;
			}
		}
		return null;
	}
}
