/*
 * Records a message passed as the Msg extra in the app's own store, then updates counters that
 * preferences keep as strings. These counters decide when to show a milestone notification and
 * when to prompt for spam processing through YesNoProcessSpam19. A failure while storing or
 * counting is reported rather than thrown, and the spam notification preference is checked either
 * way.
 */
package silent.spam.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Calendar;

import silent.spam.PrefsContext;
import silent.spam.R;
import silent.spam.SmsUtils;
import silent.spam.data.Mes;
import silent.spam.form.Stat;
import silent.spam.question.YesNoProcessSpam19;

public class SpamServ extends IntentService {
	private PrefsContext context;
	/**
	 * A week in milliseconds, used by process type 4.
	 */
	final long weekMillis = DateUtils.WEEK_IN_MILLIS;
	/**
	 * The 30-day value, 2592000000, exceeds the int range, hence the long literal.
	 */
	final long monthMillis = 30L * 24 * 3600 * 1000;

	public SpamServ() {
		super("SilentSpamService");
	}

	private void checkAndNotify() {
		Calendar calendar = Calendar.getInstance();
		int counterMonth = calendar.get(Calendar.MONTH);
		int prevCounterMonth;
		long counterFiltered;
		long currTime = calendar.getTimeInMillis();
		prevCounterMonth = Integer.parseInt(context.prefs.getString("last_notify_month", Integer.toString(counterMonth)));
		counterFiltered = Long.parseLong(context.prefs.getString("count_filtered", "0"));
		// A missing date defaults to now, so weekly and monthly prompts never fire on the first
		// run. Showing the prompt restarts both the date and the message count.
		long lastProcessDay = Long.parseLong(context.prefs.getString("last_process_day", Long.toString(currTime)));
		long messagesFromProcess = Long.parseLong(context.prefs.getString("messages_from_process", "0"));

		String message = null;

		// The stored month defaults to the current one, so the monthly message needs a real change
		// of month and more than 9 filtered messages. Saving the current month afterwards makes it
		// fire once per change.
		if (prevCounterMonth != counterMonth) {
			if (counterFiltered > 9) {
				message = getResources().getText(R.string.mesmonth).toString();
			}
		} else {
			counterMonth = prevCounterMonth;
		}
		// Trace: a stored count of 99 shows the message, resets to 0 and is saved as 1, while a
		// stored 98 is just saved as 99. This message replaces a monthly one on the same call.
		if (counterFiltered >= 99) {
			message = getResources().getText(R.string.mes100).toString();
			counterFiltered = 0;
		} 
		if (message != null) {
			Intent recordIntent = new Intent(this, Stat.class);
			recordIntent.putExtra("SecondMonth", 2);
			SmsUtils.showNotification(context, null, message, Stat.class, recordIntent, 0, R.drawable.ic_launcher, null, false);
		}
		
		int processTypePos = Integer.parseInt(context.prefs.getString("pref_processType", "4"));
		// 1 - always, 2 and 3 - by count of filtered messages, 4 - weekly, 5 - monthly
		if ((processTypePos == 1) || 
			((processTypePos == 2) && (messagesFromProcess >= 10)) || 
			((processTypePos == 3) && (messagesFromProcess >= 50)) || 
			((processTypePos == 4) && (currTime - lastProcessDay > weekMillis)) || 
			((processTypePos == 5) && (currTime - lastProcessDay > monthMillis))) {
			// Example for type 2: a stored messagesFromProcess of 10 prompts, resets to 0 and is
			// saved as 1. Both elapsed checks are strict, so exactly one week does not yet prompt.
			Intent recordIntent = new Intent(this, YesNoProcessSpam19.class);
			SmsUtils.showNotification(context, null, getResources().getText(R.string.processSpam).toString(), YesNoProcessSpam19.class, recordIntent, 3323, R.drawable.spamprocess, null, false);
			lastProcessDay = currTime;
			messagesFromProcess = 0;
		}
		SharedPreferences.Editor editor = context.prefs.edit();
		editor.putString("count_filtered", Long.toString(++counterFiltered));
		editor.putString("messages_from_process", Long.toString(++messagesFromProcess));
		// Written on every call, which also saves the first-run default of now.
		editor.putString("last_process_day", Long.toString(lastProcessDay));
		editor.putString("last_notify_month", Integer.toString(counterMonth)); 
		editor.commit();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		context = new PrefsContext(this);
		Mes mes = intent.getParcelableExtra("Msg");

		try {
			// If storing throws, checkAndNotify is skipped and no counter moves.
			Mes.insertIntoOurBase(context, mes);
			Log.i("silent.spam", "log inserted");
			checkAndNotify();
		} catch (RuntimeException e) {
			SmsUtils.reportNotifyError(context, mes, e);
		}
		if (context.prefs.getBoolean("pref_silent_notify", false)) {
			SmsUtils.showSpamNotification(context, mes);
		}
	}
}
