/*
 * Starts ProcessSpamServ through ProgressActionService and returns 3, like the other service
 * launchers.
 */
package silent.spam.question;

import android.os.Bundle;

import silent.spam.services.ProcessSpamServ;
import silent.spam.services.ProgressActionService;

public class ProcessSpam19 extends DefaultSmsActivity {

	@Override
	protected int startAction(Bundle extras) {
		
	    ProgressActionService.launchProgressService(context, ProcessSpamServ.class);
				
		return 3;
	}

}
