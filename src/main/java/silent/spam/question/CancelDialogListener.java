package silent.spam.question;

import android.app.Activity;
import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final YesNoDialogActivity dialog;

	CancelDialogListener(YesNoDialogActivity dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// The No button reports RESULT_CANCELED to the caller and closes the confirmation screen.
		this.dialog.setResult(Activity.RESULT_CANCELED); 
		this.dialog.finish();
	}
}
