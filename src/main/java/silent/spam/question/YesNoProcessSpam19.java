/*
 * Asks whether to process the unprocessed spam messages and shows their count. On yes it opens
 * ProcessSpam19 with request code 3 and stays open for the answer. With no unprocessed messages it
 * shows a toast and closes without a dialog.
 */
package silent.spam.question;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import silent.spam.R;
import silent.spam.data.Mes;

public class YesNoProcessSpam19 extends YesNoDialogActivity {
	int unprocessedCount;
	
	@Override
	protected int startAction(Bundle extras) {
        startActivityForResult(new Intent(this, ProcessSpam19.class), 3);
        return DefaultSmsActivity.FORCE_KEEP_SMS_APP;
	}

	@Override
	protected String getDialogMessage() {
		// The resource text carries a %1 placeholder; a count of 4 replaces it with "4".
		return context.context.getResources().getText(R.string.you_have_1_unprocessed_spam_messages).toString().replace("%1", String.valueOf(unprocessedCount));
	}

	@Override
	protected void onItemResult(int requestCode, Intent data) {
	}

	@Override
	protected String getDialogTitle() {
		return getResources().getText(R.string.processSpam) + "?";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		unprocessedCount = Mes.countUnprocessed(context);
		if (unprocessedCount == 0) {
			Toast.makeText(context.context, context.context.getResources().getText(R.string.you_do_not_have_unprocessed_spam_messages).toString(), Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
