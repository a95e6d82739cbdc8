/*
 * Base for yes/no confirmation activities that show a dialog on each resume, taking its text from
 * the subclass or, when that returns null, from the Message and Title extras. Yes runs the
 * subclass action and turns its return code into the activity result. No goes through
 * CancelDialogListener. An action that returns FORCE_KEEP_SMS_APP keeps the activity open until
 * the activity it started answers in onActivityResult. The activity also finishes on pause, on
 * stop, or when the agreement still has to be shown.
 */
package silent.spam.question;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import silent.spam.PrefsContext;
import silent.spam.R;
import silent.spam.SmsUtils;

public abstract class YesNoDialogActivity extends Activity implements DialogInterface.OnClickListener {
	CancelDialogListener cancelListener = new CancelDialogListener(this);
	protected PrefsContext context;
	
	protected abstract int startAction(Bundle extras); 
	protected abstract String getDialogMessage();
	protected abstract void onItemResult(int requestCode, Intent data);
	protected abstract String getDialogTitle();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful answers reach the subclass; any answer closes the activity.
		if (resultCode == Activity.RESULT_OK) onItemResult(requestCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	public void onClick(DialogInterface dialog, int which) {
		int startActionResult = startAction(getIntent().getExtras());
		// Codes 1 and 3 give RESULT_OK and 0 gives RESULT_CANCELED; any other code finishes
		// without setting a result.
		if (startActionResult != DefaultSmsActivity.FORCE_KEEP_SMS_APP) {
			if (startActionResult == 1) {
				setResult(Activity.RESULT_OK); 
			} else if (startActionResult == 3) {
				setResult(Activity.RESULT_OK);
			} else if (startActionResult == Activity.RESULT_CANCELED) {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = new PrefsContext(this);
		if (SmsUtils.showAgreementIfNeeded(context)) finish();
	}

	@Override
	protected void onPause() {
		finish();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	

		String msg = getDialogMessage();
		if (msg == null) msg = getIntent().getStringExtra("Message"); 
		String title = getDialogTitle();
		if (title == null) title = getIntent().getStringExtra("Title"); 
		
		builder.setMessage(msg)	  
			.setIcon(R.drawable.ic_launcher)
			.setTitle(title)		    
			.setPositiveButton(getResources().getText(R.string.yes_btn_title), this)
			.setNegativeButton(getResources().getText(R.string.no_btn_title), cancelListener);
		builder.show();
	}

	@Override
	protected void onStop() {
		finish();
		super.onStop();
	}
}
