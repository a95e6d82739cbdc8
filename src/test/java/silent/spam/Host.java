package silent.spam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.Phone;
import silent.spam.data.Mes;
import silent.spam.question.Agreement;

/**
 * What the tests share: the phone's stand-ins, the user's taps and the system's deliveries.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	protected Application app;
	protected PrefsContext prefs;

	@Before
	public void installPhone() {
		Phone.install();
		app = RuntimeEnvironment.getApplication();
		prefs = new PrefsContext(app);
	}

	/** The user accepts the licence on the Agreement screen. */
	protected void agree() {
		Robolectric.buildActivity(Agreement.class).setup();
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

	/** The system delivers an SMS as an ordered broadcast of GSM deliver PDUs. */
	protected void receive(String action, String address, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = address.replace("+", "");
		pdu.write(new byte[] { 0, 4, (byte) digits.length(), (byte) (address.startsWith("+") ? 0x91 : 0x81) });
		for (int i = 0; i < digits.length(); i += 2) {
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | (digits.charAt(i) - '0'));
		}
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(new byte[] { 0, 8, 0x62, 0x21, 0x11, 0x21, 0x43, 0x65, 0, (byte) text.length });
		pdu.write(text);
		Intent sms = new Intent(action).putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp");
		app.sendOrderedBroadcast(sms, null);
		idle();
	}

	/** A message in the app's store, as SpamServ keeps it. */
	protected Mes store(String address, String body, long dateSeconds, int processed) {
		Mes mes = new Mes();
		mes.address = address;
		mes.body = body;
		mes.dateSeconds = dateSeconds;
		mes.processed = processed;
		mes.reason = "|4|";
		Mes.insertIntoOurBase(prefs, mes);
		return mes;
	}
}
