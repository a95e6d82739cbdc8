/*
 * Asks whether to check and process all SMS, showing how many Android messages there are. On yes
 * it starts CheckNproc19 for result with code 3 and returns 2. When there are no messages it shows
 * a toast and finishes instead of asking.
 */
package silent.spam.question;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import silent.spam.R;
import silent.spam.data.Mes;

public class YesNoCheckNprocSpam19 extends YesNoDialogActivity {

	int smsCount;

	@Override
	protected int startAction(Bundle extras) {
		startActivityForResult(new Intent(this, CheckNproc19.class), 3);
		return 2;
	}

	@Override
	protected String getDialogMessage() {
		// For example, with smsCount 12 each "%1" in the text becomes "12".
		return context.context.getResources().getText(
				R.string.you_have_1_sms_messages).toString().replace("%1", String.valueOf(smsCount));
	}

	@Override
	protected void onItemResult(int requestCode, Intent data) {
	}
	
	@Override
	protected String getDialogTitle() {
		return getResources().getText(R.string.checkNproc) + "?";
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		smsCount = Mes.countAndroidMessages(context);
		
		if (smsCount == 0) {
			Toast.makeText(context.context, context.context.getResources().getText
					(R.string.you_do_not_have_sms_messages).toString(),	Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
