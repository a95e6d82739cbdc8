/*
 * After confirmation, passes this intent's extras to RestoreMes19, started for result with request
 * code 2, and returns 2.
 */
package silent.spam.question;

import android.content.Intent;
import android.os.Bundle;

/**
 * Переносим сообщение с аппаратного блока.
 * 
 *
 */
public class RestoreMes extends YesNoDialogActivity {

	@Override
	protected int startAction(Bundle extras) {
		Intent intent = new Intent(this, RestoreMes19.class);
		// Copies every extra, so MESID, which RestoreMes19 reads, arrives when this intent carries
		// it.
		intent.putExtras(getIntent());
		this.startActivityForResult(intent, 2);
		return 2;
	}

	@Override
	protected void onItemResult(int requestCode, Intent data) {
	}

	@Override
	protected String getDialogTitle() {
		return null;
	}

	@Override
	protected String getDialogMessage() {
		return null;
	}
}
