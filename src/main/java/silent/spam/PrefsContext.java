/*
 * Bundles a Context with its default SharedPreferences and the installed version code. On
 * construction it upgrades stored preferences once per version increase. The last seen code is
 * kept as a string under "version_code": when the installed code is higher, migrate runs first and
 * then the new code is saved.
 */
package silent.spam;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class PrefsContext {
	public Context context;
	public SharedPreferences prefs;
	int versionCode;

	public PrefsContext(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		try {
			versionCode = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new Error("Package not found!");
		}
		// A missing key reads as "0", so a first install runs as an upgrade from version 0.
		int oldVersionCode = Integer.parseInt(prefs.getString("version_code", "0"));
		if (versionCode > oldVersionCode) {
			migrate(oldVersionCode, versionCode);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("version_code", Long.toString(versionCode));
			edit.commit();
		}
	}

	// copies preferences stored under the old keys to the keys used since version 13
	private void migrate(int oldVersionCode, int versionCode) {
		// Runs only when an upgrade crosses into version 13. For example, 12 to 14 copies the
		// keys, while 13 to 14 or 10 to 12 do nothing.
		if (versionCode < 13 || oldVersionCode >= 13) {
			return;
		}
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("pref_short_len", prefs.getString("pref_shortlen", "5"));
		edit.putBoolean("pref_notification", prefs.getBoolean("pref_on_first_mes", false));
		edit.putBoolean("pref_not_numbers_is_spammers", prefs.getBoolean("pref_on", false));
		edit.putBoolean("pref_long_numbers_without_plus_is_spammers", prefs.getBoolean("pref_num_without_plus", false));
		edit.putBoolean("pref_short_numbers_is_spammers", prefs.getBoolean("pref_short", false));
		edit.putBoolean("pref_not_contacts_is_spammers", prefs.getBoolean("pref_not_contacts", false));
		edit.commit();
	}
}
