/*
 * Handles the negative button of a YesNoDialogActivity by reporting RESULT_CANCELED to the caller
 * and closing that activity.
 */
package silent.spam.question;

import android.app.Activity;
import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final YesNoDialogActivity activity;

	CancelDialogListener(YesNoDialogActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.setResult(Activity.RESULT_CANCELED); 
		activity.finish();
	}
}
