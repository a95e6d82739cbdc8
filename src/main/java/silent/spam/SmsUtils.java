/*
 * Gathers shared helpers for SMS handling: contact lookup by number, number and pattern tests,
 * license and readme prompts, notification building and posting, message history queries, listing
 * other SMS receivers, error reporting and starting the app's dialogs. Each notification posted
 * here goes through showNotification, which uses either the caller's id or a generated one. Prompt
 * state lives in preferences as strings, with "0" meaning not yet done.
 */
package silent.spam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.util.List;

import silent.spam.data.Mes;
import silent.spam.data.MessagesColumns;
import silent.spam.form.Mess;
import silent.spam.form.SMSText;
import silent.spam.form.Stat;
import silent.spam.question.Add2List;
import silent.spam.question.Agreement;
import silent.spam.question.Readme;
import silent.spam.question.Readme44;
import silent.spam.question.YesNoProcessSpam19;

public class SmsUtils {

	/**
	 * Returns the contact id of the matching phone data row with the highest row id, or 0 when
	 * nothing matches.
	 */
	public static long findContactId(PrefsContext prefs, String address) {
		String[] projection = new String[] { ContactsContract.Data.CONTACT_ID };
		String selection = ContactsContract.CommonDataKinds.Phone.NUMBER;
		// The length is taken before '+' is dropped, so "+12345" (six characters) gets substring
		// matching while "12345" does not.
		int addressLength = address.length();
		if (!isNonNumeric(address)) {
			// compare numbers without formatting characters
			String a = selection;
			a = "replace(" + a + ",'-','')";
			a = "replace(" + a + ",'(','')";
			a = "replace(" + a + ",')','')";
			a = "replace(" + a + ",' ','')";
			selection = a;
			address = address.replace("+", "");
		}
		// Addresses longer than five characters match anywhere inside the number, e.g. "5551234"
		// becomes "%5551234%". Shorter ones must equal the value or be a whole space-separated
		// word in it, so "BANK" matches "MY BANK" but not "BANKS". For a numeric address, spaces
		// have been stripped from the stored number, so in effect only equality matches.
		if (addressLength > 5) {
			selection += " LIKE ?1";
			address = "%" + address + "%";
		} else {
			selection = selection + " == ?1 or " + selection + " LIKE ?1||' %' or " + selection + " LIKE '% '||?1 or " + selection + " LIKE '% '||?1||' %'";
		}
		String[] selectionArgs = new String[] { address };
		Cursor cursor = prefs.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs,
				ContactsContract.Data._ID + " desc");
		long contact = 0;
		// Rows are sorted by data id descending, so the first row is the newest match.
		if (cursor.moveToFirst()) {
			contact = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
		}
		cursor.close();
		return contact;
	}

	// true if the text cannot be parsed as a number
	public static boolean isNonNumeric(String str) {
		try {
			// '+' becomes '-' so a leading plus parses as a sign, and '0' becomes '1' so a leading
			// zero is not read as octal. Values beyond the long range fail to decode and so count
			// as non-numeric.
			Long.decode(str.replace('+', '-').replace('0', '1'));
		} catch (NumberFormatException nfe) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true once "license_agreed" holds anything but "0". Otherwise it posts notification
	 * id 1, which opens Agreement, and returns false. Because the id is fixed, repeated messages
	 * replace one notice instead of stacking.
	 */
	public static boolean checkLicenseAccepted(PrefsContext prefs) {
		boolean needAction = prefs.prefs.getString("license_agreed", "0").equals("0");
		if (needAction) {
			String name = prefs.context.getResources().getText(R.string.app_name).toString();
			String message = prefs.context.getResources().getText(R.string.agree_license).toString();
			Intent ii = new Intent(prefs.context, Agreement.class);
			showNotification(prefs, name, message, Stat.class, ii, 1, R.drawable.ic_launcher, null, true);
		}
		return !needAction;
	}

	// low 32 bits of the current time plus a running counter
	public static int nextNotificationId() {
		// Shifting the long left and then right by 32 keeps the low 32 bits sign-extended, and the
		// cast takes them. The pre-increment gives calls within the same millisecond different
		// ids. The int sum wraps on overflow.
		return (int) ((System.currentTimeMillis() << 32) >> 32) + ++notificationCounter;
	}

	/**
	 * A case-insensitive whole-word match. Padding both sides with spaces forces word boundaries,
	 * and a '*' at the pattern's start or end removes that boundary. For example, "win*" becomes "
	 * WIN", which matches "THE WINNER", while "win" becomes " WIN ", which does not.
	 */
	public static boolean matchesPattern(String text, String pattern) {
		return (" " + text.toUpperCase() + " ").contains((" " + pattern.toUpperCase() + " ").replace(" *", "").replace("* ", ""));
	}

	/**
	 * Returns whether the agreement screen had to be opened; "license_agreed" is only read here,
	 * never changed.
	 */
	public static boolean showAgreementIfNeeded(PrefsContext prefs) {
		boolean prompt = prefs.prefs.getString("license_agreed", "0").equals("0");
		if (prompt) {
			openAgreement(prefs);
		}
		return prompt;
	}

	/**
	 * Same scheme as showAgreementIfNeeded, keyed on "readme_shown".
	 */
	public static boolean showReadmeIfNeeded(PrefsContext prefs) {
		boolean prompt = prefs.prefs.getString("readme_shown", "0").equals("0");
		if (prompt) {
			openReadme(prefs);
		}
		return prompt;
	}

	/**
	 * Same scheme, keyed on "readme44_shown".
	 */
	public static boolean showReadme44IfNeeded(PrefsContext prefs) {
		boolean prompt = prefs.prefs.getString("readme44_shown", "0").equals("0");
		if (prompt) {
			openReadme44(prefs);
		}
		return prompt;
	}

	/**
	 * Unlike showReadmeIfNeeded, this posts notification id 2 leading to Readme rather than
	 * starting the activity, so it can run from the SMS receiver.
	 */
	public static void promptReadme(PrefsContext prefs) {
		boolean prompt = prefs.prefs.getString("readme_shown", "0").equals("0");
		if (prompt) {
			String name = prefs.context.getResources().getText(R.string.app_name).toString();
			String message = prefs.context.getResources().getText(R.string.please_read).toString();
			Intent ii = new Intent(prefs.context, Readme.class);
			showNotification(prefs, name, message, Stat.class, ii, 2, R.drawable.ic_launcher, null, true);
		}
	}

	/**
	 * Builds an auto-cancelling notification whose text also appears as a single inbox-style line;
	 * a null name falls back to the app name. Tapping it opens opennedIntent on top of the parent
	 * stack declared for classOpen.
	 */
	public static Notification buildNotification(PrefsContext prefs, String name, String message, Class classOpen, Intent opennedIntent, int icon, Uri uri,
			Boolean vibrateAtTurningOff) {
		if (name == null) {
			name = (String) prefs.context.getResources().getText(R.string.app_name);
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(prefs.context).setSmallIcon(icon).setContentTitle(name).setContentText(message).setAutoCancel(true);
		if (uri != null) {
			mBuilder.setSound(uri);
		}
		// The Boolean is unboxed here, so callers must not pass null. The pattern alternates off
		// and on durations in milliseconds: no delay, then three 500 ms buzzes with 500 ms gaps.
		if (vibrateAtTurningOff) {
			mBuilder.setVibrate(new long[] { 0, 500, 500, 500, 500, 500 });
		}
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle(name);
		inboxStyle.addLine(message);
		mBuilder.setStyle(inboxStyle);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(prefs.context);
		stackBuilder.addParentStack(classOpen);
		stackBuilder.addNextIntent(opennedIntent);
		// The request code follows the intent and its extras, so each notice keeps its own extras.
		// With FLAG_UPDATE_CURRENT, a repeated notice for the same intent replaces its own.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(opennedIntent.toUri(0).hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		return mBuilder.build();
	}

	/**
	 * Shared running counter for nextNotificationId, incremented before each use, so the first
	 * generated id adds 2.
	 */
	private static int notificationCounter = 1;

	public static void showNotification(PrefsContext prefs, String name, String message, Class classOpen, Intent opennedIntent, int explisitNotificationId,
			int icon, Uri uri, Boolean vibrateAtTurningOff) {
		Notification mBuilder = buildNotification(prefs, name, message, classOpen, opennedIntent, icon, uri, vibrateAtTurningOff);
		NotificationManager mNotificationManager = (NotificationManager) prefs.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// An id of 0 asks for a fresh id so each notice stacks separately; any other id replaces
		// the earlier notification posted with that id.
		if (explisitNotificationId == 0) {
			mNotificationManager.notify(nextNotificationId(), mBuilder);
		} else {
			mNotificationManager.notify(explisitNotificationId, mBuilder);
		}
	}

	/**
	 * Titles the notice with the contact name if the sender is a known contact, otherwise with the
	 * raw address. The id is the title's hash, so further spam from the same sender replaces the
	 * previous notice; tapping it opens SMSText for that sender.
	 */
	public static void showSpamNotification(PrefsContext prefs, Mes msg) {
		long id = resolveContactId(prefs, msg);
		String senderName;
		if (id == 0) {
			senderName = msg.address;
		} else {
			senderName = getContactName(prefs, id);
		}
		Intent ii = new Intent(prefs.context, SMSText.class);
		ii.putExtra("Sender", msg.address);
		showNotification(prefs, senderName, msg.body, Stat.class, ii, senderName.hashCode(), R.drawable.spamsmall, null, false);
	}

	/**
	 * Tapping opens the system messaging view addressed to the sender. Sound and vibration follow
	 * "not_spam_sound" and "not_spam_vibrate", both off by default. It uses the same title-hash id
	 * as showSpamNotification, so for the same title either notice replaces the other.
	 */
	public static void showNotSpamNotification(PrefsContext prefs, Mes mes) {
		Intent ii = new Intent(Intent.ACTION_VIEW);
		ii.setType("vnd.android-dir/mms-sms");
		ii.putExtra("address", mes.address);
		long id = resolveContactId(prefs, mes);
		String senderName;
		if (id == 0) {
			senderName = mes.address;
		} else {
			senderName = getContactName(prefs, id);
		}
		Uri sound = null;
		if (prefs.prefs.getBoolean("not_spam_sound", false)) {
			sound = Settings.System.DEFAULT_NOTIFICATION_URI;
		}
		showNotification(prefs, senderName, mes.body, Stat.class, ii, senderName.hashCode(), R.drawable.notspamsmall, sound,
				prefs.prefs.getBoolean("not_spam_vibrate", false));
	}

	public static String getContactName(PrefsContext prefs, long contact) {
		// Any data row of the contact carries its name: a sender name's contact has no phone row.
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };
		String[] selectionArgs = new String[] { Long.toString(contact) };
		Cursor cs = prefs.context.getContentResolver().query(uri, projection, "contact_id== ?1", selectionArgs, null);
		int nameIndex = cs.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
		try {
			// The cursor is closed in finally, even when reading the name throws.
			cs.moveToFirst();
			return cs.getString(nameIndex);
		} finally {
			cs.close();
		}
	}

	/**
	 * True when the system inbox holds a message dated before this one from exactly the same
	 * address string. The address is compared verbatim, so a differently formatted number counts
	 * as another sender.
	 */
	public static boolean hasPriorSmsFrom(PrefsContext prefs, Mes mes) {
		String[] projection = { "address" };
		String address = mes.address;
		String selection = "address" + " == ?1 and date < ?2";
		String[] selectionArgs = { address, mes.getDateMillis().toString() };
		Cursor cs = prefs.context.getContentResolver().query(Uri.parse("content://sms/inbox"), projection, selection, selectionArgs, null);
		boolean hasSms = cs.moveToFirst();
		cs.close();
		return hasSms;
	}

	/**
	 * Checks the app's own message table rather than the system inbox for any row whose sender
	 * equals the given string.
	 */
	public static boolean hasSmsFromSender(PrefsContext prefs, String sender) {
		String[] projection = { "sender" };
		String selection = "sender" + " == ?1";
		String[] selectionArgs = { sender };
		Cursor cs = prefs.context.getContentResolver().query(MessagesColumns.messagesUri, projection, selection, selectionArgs, null);
		boolean hasSms = cs.moveToFirst();
		cs.close();
		return hasSms;
	}

	/**
	 * Lists the labels of other packages receiving SMS_RECEIVED, one per line, falling back to the
	 * package name when the label cannot be loaded. Only receivers whose priority is at least the
	 * number recorded under "used_receiver" are listed.
	 */
	public static String getOtherReceiverApps(PrefsContext prefs) {
		Intent smsReceived = new Intent("android.provider.Telephony.SMS_RECEIVED");
		PackageManager packageManager = prefs.context.getPackageManager();
		List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(smsReceived, 0);
		String result = "";
		int rec = Integer.parseInt(prefs.prefs.getString("used_receiver", "0"));
		// Recorded values below 2, including the default 0, become 999, so only receivers with
		// priority 999 or more are listed.
		if (rec < 2) {
			rec = 999;
		}
		for (ResolveInfo receiver : receivers) {
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = packageManager.getApplicationInfo(receiver.activityInfo.packageName, 0);
			} catch (final PackageManager.NameNotFoundException e) {
			}
			if (!receiver.activityInfo.packageName.equals("silent.spam") && (receiver.priority >= rec)) {
				result += (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : receiver.activityInfo.packageName) + "\n";
				Log.i("silent.spam", "App name:" + result + ";     priority=" + receiver.priority);
			}
		}
		return result;
	}

	/**
	 * Posts a stacking notification (id 0) titled with the sender; tapping it opens Add2List to
	 * ask whether to black-list that sender.
	 */
	public static void openAddToBlackList(PrefsContext prefs, String knownSender) {
		String name = (String) prefs.context.getResources().getText(R.string.add_black_list);
		Intent ii = new Intent(prefs.context, Add2List.class);
		ii.putExtra("Title", prefs.context.getResources().getText(R.string.sender) + ": " + knownSender);
		ii.putExtra("Message", prefs.context.getResources().getText(R.string.add_black_list) + "?");
		ii.putExtra("Sender", knownSender);
		ii.putExtra("ListType", "black");
		showNotification(prefs, knownSender, name, Add2List.class, ii, 0, R.drawable.ic_launcher, null, false);
	}

	/**
	 * A contact id of -1 means not yet looked up. The lookup result, including 0 for no contact,
	 * is cached on the message so later calls skip the query.
	 */
	public static long resolveContactId(PrefsContext prefs, Mes mes) {
		long id;
		if (mes.getContactId() != -1) {
			id = mes.getContactId();
		} else {
			id = findContactId(prefs, mes.address);
			mes.setContactId(id);
		}
		return id;
	}

	/**
	 * Prints the stack trace and opens the Mess screen at once with the error text and header.
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
	 */
	public static void showError(PrefsContext prefs, String header, Exception err, String errHead) {
		err.printStackTrace();
		String message = getErrorMessage(err);
		Intent ii = new Intent(prefs.context, Mess.class);
		ii.putExtra("Title", errHead);
		ii.putExtra("Message", prefs.context.getResources().getText(R.string.err_detail) + message + "\n" + header);
		ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		prefs.context.startActivity(ii);
	}

	/**
	 * Posts a stacking notification that opens the Mess screen with the error and the message's
	 * sender and body, then rethrows the same exception, so the caller still fails.
	 */
	public static void reportNotifyError(PrefsContext prefs, Mes mes, RuntimeException ex) {
		String errHeader = prefs.context.getResources().getText(R.string.log_write_err_notif).toString();
		String name = errHeader + ". " + prefs.context.getResources().getText(R.string.more_msg);
		String message = getErrorMessage(ex);
		Intent ii = new Intent(prefs.context, Mess.class);
		ii.putExtra("Title", errHeader);
		ii.putExtra("Message", prefs.context.getResources().getText(R.string.err_detail) + message + "\n" + mes.address + "\n" + mes.body);
		showNotification(prefs, null, name, Mess.class, ii, 0, R.drawable.ic_launcher, null, false);
		throw ex;
	}

	/**
	 * Falls back from the localized message to the plain one and then to a stack listing, so the
	 * result is never null.
	 */
	private static String getErrorMessage(Exception err) {
		String message = err.getLocalizedMessage();
		if (message == null) {
			message = err.getMessage();
		}
		if (message == null) {
			message = stackTraceToString(err);
		}
		return message;
	}

	/**
	 * Writes one line per frame as class.method:line; an empty stack yields an empty string.
	 */
	public static String stackTraceToString(Exception e) {
		StackTraceElement[] stack = e.getStackTrace();
		String result = "";
		for (final StackTraceElement stackTraceElement : stack) {
			result += stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber() + "\n";
		}
		return result;
	}

	/**
	 * This and the next three openers start their activity without FLAG_ACTIVITY_NEW_TASK, unlike
	 * showError.
	 */
	public static void openReadme(PrefsContext prefs) {
		Intent ii = new Intent(prefs.context, Readme.class);
		prefs.context.startActivity(ii);
	}

	public static void openReadme44(PrefsContext prefs) {
		Intent ii = new Intent(prefs.context, Readme44.class);
		prefs.context.startActivity(ii);
	}

	public static void openSpamProcessDialog(PrefsContext prefs) {
		Intent ii = new Intent(prefs.context, YesNoProcessSpam19.class);
		prefs.context.startActivity(ii);
	}

	public static void openAgreement(PrefsContext prefs) {
		Intent ii = new Intent(prefs.context, Agreement.class);
		prefs.context.startActivity(ii);
	}

	/**
	 * KitKat is API 19, where the default SMS app role that DefaultSmsHelper and SmsReceiveHandler
	 * branch on was introduced.
	 */
	public static boolean isKitKatOrNewer() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
