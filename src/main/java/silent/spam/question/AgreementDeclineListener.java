/*
 * Handles the decline button of the Agreement dialog: it stores "0" under license_agreed and
 * closes the Agreement activity.
 */
package silent.spam.question;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class AgreementDeclineListener implements DialogInterface.OnClickListener {
	final Agreement agreement;
	
	AgreementDeclineListener(Agreement agreement) {
		this.agreement = agreement;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = agreement.prefs.prefs.edit();
	    editor.putString("license_agreed", "0");
	    // commit writes synchronously, so the value is saved before the activity finishes.
	    editor.commit();
	    agreement.finish();
	}
}
