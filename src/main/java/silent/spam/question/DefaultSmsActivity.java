/*
 * Base for transparent activities that run a subclass action only while this app is the default
 * SMS app. On the first resume it either acts at once or asks the system to make this app the
 * default, and the answer comes back through onActivityResult. The action's return code picks the
 * activity result and whether the stored previous default SMS app is handed back afterwards. The
 * static restore method is also called from outside the activity.
 */
package silent.spam.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;

import silent.spam.DefaultSmsHelper;
import silent.spam.PrefsContext;
import silent.spam.R;

public abstract class DefaultSmsActivity extends Activity {
	/**
	 * Request code for the change-default prompt started in onResume.
	 */
	private int changeDefaultRequest = 1;
	protected int restoreDefaultRequest = 2;
	protected PrefsContext context;
	private boolean started = false; 
	/**
	 * Return code from startAction meaning success without handing the default SMS app back; it is
	 * also forced when this app is not the default.
	 */
	private int skipRequest = 3;
	
	/**
	 * With FORCE_KEEP_SMS_APP it returns without finishing or restoring, so the subclass must do
	 * both later. An action that returns RESULT_CANCELED leaves it, any other leaves RESULT_OK.
	 */
	private void finishWithDefaultResult() {		
		int startActionResult;
		
		if (DefaultSmsHelper.isDefaultSmsApp(context)) {
			startActionResult = startAction(getIntent().getExtras());
			if (startActionResult == DefaultSmsActivity.FORCE_KEEP_SMS_APP) {
				return;
			}
			if (startActionResult == 1) {
				setResult(Activity.RESULT_OK); 
			} else if (startActionResult == skipRequest) {
				setResult(Activity.RESULT_OK);
			} else if (startActionResult == Activity.RESULT_CANCELED) {
				setResult(Activity.RESULT_CANCELED);
			} else {
				setResult(Activity.RESULT_OK); 
			}
		} else {
			setResult(Activity.RESULT_CANCELED);
			startActionResult = skipRequest;
		}
		
		// Restoring runs for every code but 3. For example, startAction returning 1 sets RESULT_OK
		// and then asks for the old default back.
		if (startActionResult != skipRequest) {
			restoreDefaultSmsApp(this.context);
		}
		finish();
	}
	
	public static void restoreDefaultSmsApp(PrefsContext context) {
		// The stored package defaults to our own, so with nothing stored no prompt is shown.
		if (!context.context.getPackageName().equals(context.prefs.getString("oldDefSmsApp", context.context.getPackageName()))) {
			Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			// NEW_TASK is needed because callers may pass a non-activity context, such as a
			// service.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.prefs.getString("oldDefSmsApp", context.context.getPackageName()));
			context.context.startActivity(intent);
		}
	}
	
	protected abstract int startAction(Bundle extras); 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == changeDefaultRequest) {
			if (resultCode == Activity.RESULT_OK) {
				finishWithDefaultResult();
			} else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
		if (requestCode == restoreDefaultRequest) {	
			restoreDefaultSmsApp(this.context);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        context = new PrefsContext(this);		
        setContentView(R.layout.activity_transparent);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs again when the system prompt closes, so the flag keeps the prompt from
		// being launched a second time.
		if (!started) {
			started = true;
			if (DefaultSmsHelper.isDefaultSmsApp(context)) {
        		finishWithDefaultResult();
			} else {				
				Intent setsmsappIntent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
				setsmsappIntent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, this.getPackageName());
				startActivityForResult(setsmsappIntent, changeDefaultRequest);					
			}
		}
	}

	@Override
	protected void onStop() {
		finish();
		super.onStop();
	}

	public static final int FORCE_KEEP_SMS_APP = 2;

}
