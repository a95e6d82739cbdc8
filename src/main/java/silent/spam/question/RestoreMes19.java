/*
 * Restores one message from our base by row id. It reads MESID, stores the message through
 * Mes.storeByRowId and shows a toast, returning 1; if storing fails, it shows an error and returns
 * 0.
 */
package silent.spam.question;

import android.os.Bundle;
import android.widget.Toast;

import silent.spam.PrefsContext;
import silent.spam.R;
import silent.spam.SmsUtils;
import silent.spam.data.Mes;

/**
 * Переносим сообщение с аппаратного блока.
 * 
 *
 */
public class RestoreMes19 extends DefaultSmsActivity {

	private PrefsContext prefs;

	@Override
	protected int startAction(Bundle extras) {
		String mesID = extras.getString("MESID");
		int ret = 0;
		
		// Parsed outside the try, so a non-numeric MESID throws NumberFormatException before any
		// restore is tried.
		Long mesIDL = Long.valueOf(mesID);
		
		prefs = new PrefsContext(this);
		
		try {	
			// MESID is the row id in our base. ret stays 0 unless storing succeeds.
			Mes.storeByRowId(prefs, mesIDL);  
			Toast.makeText(this, getResources().getText(R.string.message_restored),	
					Toast.LENGTH_LONG).show();
			ret = 1;
		} catch (Exception e) {
			String mess = context.context.getResources().getText
					(R.string.restoresms_err_notif).toString();
			SmsUtils.showError(context, mesIDL.toString(), e, mess);
			e.printStackTrace();
		}
		return ret;
	}
}
