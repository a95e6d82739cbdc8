/*
 * Passes an incoming broadcast to SmsReceiveHandler with the value 1000, but only when this app is
 * not the default SMS app and SmsUtils.isKitKatOrNewer reports false.
 */
package silent.spam.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import silent.spam.DefaultSmsHelper;
import silent.spam.PrefsContext;
import silent.spam.SmsReceiveHandler;
import silent.spam.SmsUtils;

public class Rcvr1000 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	PrefsContext prefsContext = new PrefsContext(context);
    	if (DefaultSmsHelper.isDefaultSmsApp(prefsContext) || SmsUtils.isKitKatOrNewer()) return;
    	new SmsReceiveHandler().onReceive(context, intent, this, 1000);
    }
}
