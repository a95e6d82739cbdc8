/*
 * Sets the service's cancelled flag when an interrupt broadcast carries that service's id; a
 * missing servID extra reads as 0.
 */
package silent.spam.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProgressInterruptReceiver extends BroadcastReceiver {
	final ProgressActionService service;
	
	ProgressInterruptReceiver(ProgressActionService service) {
		this.service = service;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
		if (intent.getIntExtra("servID", 0) == service.serviceId) service.cancelled = true;
    }
}
