/*
 * Calls finish on the shared Progress object when any button of its dialog is clicked, whatever
 * the button index.
 */
package silent.spam.form;

import android.content.DialogInterface;

/**
 *  Нажатие кнопки диалога прогресса.
 *  
 *
 */
class ProgressClickListener implements DialogInterface.OnClickListener {

	final Progress progress;

	ProgressClickListener(Progress progress) {
		this.progress = progress;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		progress.finish();
	}
}
