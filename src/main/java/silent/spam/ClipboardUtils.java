/*
 * Places a string on the system clipboard as a plain-text clip labelled "copied", using the
 * context held by the given PrefsContext.
 */
package silent.spam;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtils {
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyToClipboard(PrefsContext prefs, String copyLink) {
		ClipboardManager clipboard = (ClipboardManager)
			prefs.context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("copied",copyLink);
		clipboard.setPrimaryClip(clip);
	}
}
