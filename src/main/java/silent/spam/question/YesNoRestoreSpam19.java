/*
 * Asks whether to restore the messages held in the app's own store and shows their count. On yes
 * it opens RestoreSpam19 with request code 3 and stays open for the answer.
 */
package silent.spam.question;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import silent.spam.R;
import silent.spam.data.Mes;

public class YesNoRestoreSpam19 extends YesNoDialogActivity {
	int spamCount;
	
	@Override
	protected int startAction(Bundle extras) {
        startActivityForResult(new Intent(this, RestoreSpam19.class), 3);
        return DefaultSmsActivity.FORCE_KEEP_SMS_APP;
	}

	@Override
	protected String getDialogMessage() {
		return context.context.getResources().getText(R.string.you_have_1_spam_messages).toString().replace("%1", String.valueOf(spamCount));
	}

	@Override
	protected void onItemResult(int requestCode, Intent data) {
	}

	@Override
	protected String getDialogTitle() {
		return getResources().getText(R.string.restoreSpam) + "?";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A count of zero shows a toast and closes the activity before any dialog appears.
		spamCount = Mes.countOurBase(context);
		if (spamCount == 0) {
			Toast.makeText(context.context, context.context.getResources().getText(R.string.you_do_not_have_unprocessed_spam_messages).toString(), Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
