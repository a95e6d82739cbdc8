/*
 * Launches CheckNProcServ through ProgressActionService and returns 3, the code the other service
 * launchers here also return.
 */
package silent.spam.question;

import android.os.Bundle;

import silent.spam.services.CheckNProcServ;
import silent.spam.services.ProgressActionService;

/**
 * Проверяем и обрабатываем все сообщения.
 * 
 *
 */
public class CheckNproc19 extends DefaultSmsActivity {

	@Override
	protected int startAction(Bundle extras) {
	    ProgressActionService.launchProgressService(context, CheckNProcServ.class);
		return 3;
	}

}
