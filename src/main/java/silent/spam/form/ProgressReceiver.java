package silent.spam.form;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *  Получение сообщения о состоянии фильтрации сообщений.
 *  
 *
 */
class ProgressReceiver extends BroadcastReceiver {

	final Progress progress;

	ProgressReceiver(Progress progress) {
		this.progress = progress;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Если диалог прогресса закрыт, завершаем activity.
		if (!progress.progressDialog.isShowing()) {
			progress.finish();
		}
		
		// Если сообщение пришло для раоты нужного сервиса
		if (intent.getIntExtra("servID", 0) == progress.servId) {
			// Заполняем индикатор выполнения процесса.
			progress.updateProgress(intent);
		}
	}
}
