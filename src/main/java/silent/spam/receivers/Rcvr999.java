/*
 * Passes an incoming broadcast to SmsReceiveHandler with the value 999 whenever this app is not
 * the default SMS app; unlike Rcvr1000 it makes no version check.
 */
package silent.spam.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import silent.spam.DefaultSmsHelper;
import silent.spam.PrefsContext;
import silent.spam.SmsReceiveHandler;

public class Rcvr999 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	PrefsContext prefsContext = new PrefsContext(context);
    	if(DefaultSmsHelper.isDefaultSmsApp(prefsContext)) return;
    	new SmsReceiveHandler().onReceive(context, intent, this, 999);
    }
}
