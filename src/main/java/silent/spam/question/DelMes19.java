package silent.spam.question;

import android.os.Bundle;
import android.widget.Toast;

import silent.spam.R;
import silent.spam.SmsUtils;
import silent.spam.data.Mes;

/**
 * Удаление сообщения с аппаратного блока.
 * 
 *
 */
public class DelMes19 extends DefaultSmsActivity {

	@Override
	protected int startAction(Bundle extras) {
		String mesID = extras.getString("MESID");
  	  	boolean success;
		// MESID must be a decimal string; Long.valueOf throws on null or non-numeric input.
		Long mesIDL = Long.valueOf(mesID);
		Mes mes = Mes.loadFromOurBase(context, mesIDL);
		
		try {	
			// The Android copy, when there is one, is removed first. If that throws, the record in
			// our base is kept.
			Mes existing = Mes.findExisting(context, mes);
			if (existing != null)
				Mes.deleteFromAndroid(context, existing.smsId);
			Mes.deleteFromOurBase(context, mesIDL);
			Toast.makeText(this, getResources().getText(R.string.message_deleted),	
					Toast.LENGTH_LONG).show();
			success = true;
			
		} catch (Exception e) {
			success = false;
			String mess = context.context.getResources().getText
					(R.string.delsms_err_notif).toString();
			SmsUtils.showError(context, mesIDL.toString(), e, mess);
			e.printStackTrace();
		}

		// 1 on success, 0 on failure.
		if (!success) {
			return 0;
		} else {
  			return 1;
		}
	}
}
