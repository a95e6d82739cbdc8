/*
 * Tells whether this app holds the default SMS role. On KitKat and newer it asks the platform, and
 * when another package holds the role it stores that package under "oldDefSmsApp". Before KitKat
 * the app's own package counts as the default.
 */
package silent.spam;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Telephony;

public class DefaultSmsHelper {
	@SuppressLint("NewApi")
	public static String getDefaultSmsApp(Context context) {
		if (SmsUtils.isKitKatOrNewer()) {
			return Telephony.Sms.getDefaultSmsPackage(context);
		} else {
			return context.getPackageName();
		}
	}

	public static boolean isDefaultSmsApp(PrefsContext prefs) {
		if (SmsUtils.isKitKatOrNewer()) {
			return checkAndRememberDefaultSmsApp(prefs);
		} else {
			// Before KitKat there is no default-app role, so the check always passes.
			return true;
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean checkAndRememberDefaultSmsApp(PrefsContext prefs) {
		String defSmsApp = getDefaultSmsApp(prefs.context);
		if (prefs.context.getPackageName().equals(defSmsApp)) {
			return true;
		} else {
			SharedPreferences.Editor edit = prefs.prefs.edit();
			edit.putString("oldDefSmsApp", defSmsApp);
			edit.commit();
			return false;
		}
	}
}
