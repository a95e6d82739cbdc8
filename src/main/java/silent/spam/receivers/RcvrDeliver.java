/*
 * Passes an incoming broadcast to SmsReceiveHandler with Integer.MAX_VALUE only when this app is
 * the default SMS app, the reverse of the other receivers' check.
 */
package silent.spam.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import silent.spam.DefaultSmsHelper;
import silent.spam.PrefsContext;
import silent.spam.SmsReceiveHandler;

public class RcvrDeliver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	PrefsContext prefsContext = new PrefsContext(context);
    	if(!DefaultSmsHelper.isDefaultSmsApp(prefsContext)) return;
    	new SmsReceiveHandler().onReceive(context, intent, this, Integer.MAX_VALUE);
    }
}
