/*
 * Makes the same checks as Rcvr1000, skipping when this app is the default SMS app or
 * isKitKatOrNewer is true, but hands SmsReceiveHandler Integer.MAX_VALUE instead of 1000.
 */
package silent.spam.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import silent.spam.DefaultSmsHelper;
import silent.spam.PrefsContext;
import silent.spam.SmsReceiveHandler;
import silent.spam.SmsUtils;

public class RcvrMax extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	PrefsContext prefsContext = new PrefsContext(context);
    	if (DefaultSmsHelper.isDefaultSmsApp(prefsContext) || SmsUtils.isKitKatOrNewer()) return;
    	new SmsReceiveHandler().onReceive(context, intent, this, Integer.MAX_VALUE);
    }
}
