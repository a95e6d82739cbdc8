/*
 * After confirmation, forwards this intent's extras to DelMes19, started for result with request
 * code 1, and returns 2.
 */
package silent.spam.question;

import android.content.Intent;
import android.os.Bundle;

/**
 * Удаление сообщения с аппаратного блока.
 * 
 *
 */
public class DelMes extends YesNoDialogActivity {

	@Override
	protected int startAction(Bundle extras) {
		Intent intent = new Intent(this, DelMes19.class);
		// Copies every extra, so MESID, which DelMes19 reads, reaches it when this intent carries
		// it.
		intent.putExtras(getIntent());
		this.startActivityForResult(intent, 1);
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
