/*
 * Starts RestoreServ through ProgressActionService and returns 3, as the other progress-service
 * launchers do.
 */
package silent.spam.question;

import android.os.Bundle;

import silent.spam.services.ProgressActionService;
import silent.spam.services.RestoreServ;

public class RestoreSpam19 extends DefaultSmsActivity {

	@Override
	protected int startAction(Bundle extras) {
	    ProgressActionService.launchProgressService(context, RestoreServ.class);
		return 3;
	}

}
