package silent.spam.question;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import silent.spam.R;
import silent.spam.data.Mes;

public class YesNoCheckNprocSpam19 extends YesNoDialogActivity {

	int spamCount;

	@Override
	protected int startAction(Bundle extras) {
		// Request code 3. Returns 2 because another activity was launched.
		startActivityForResult(new Intent(this, CheckNproc19.class), 3);
		return 2;
	}

	@Override
	protected String finishWithDefaultResult() {
		// "%1" in the text is replaced by the count; for 12 messages, "%1" becomes "12".
		return context2.context.getResources().getText(
				R.string.you_have_1_sms_messages).toString().replace("%1", String.valueOf(spamCount));
	}

	@Override
	protected void onItemResult(int resultCode, Intent result) {
	}
	
	@Override
	protected String getDialogTitle() {
		return getResources().getText(R.string.checkNproc) + "?";
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Counted once, after super.onCreate. With 0 messages there is only a toast, and the
		// activity finishes.
		spamCount = Mes.countAndroidMessages(context2);
		
		if (spamCount == 0) {
			Toast.makeText(context2.context, context2.context.getResources().getText
					(R.string.you_do_not_have_sms_messages).toString(),	Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
