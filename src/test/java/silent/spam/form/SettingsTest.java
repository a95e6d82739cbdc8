/*
 * Checks the settings screen and the Thanks links against stored values. Values written through
 * pref() must update the open AppPref screen without a rebuild, which covers enabled states,
 * titles and summaries. Each Thanks link is resolved through the manifest to Links, which acts on
 * the link and finishes at once.
 */
package silent.spam.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import silent.spam.Host;
import silent.spam.R;

public class SettingsTest extends Host {

	// Dependent entries and summaries follow the stored values
	@Test
	public void settingsFollowTheirValues() {
		// Built on default values only, so these checks show the first-run state.
		AppPref screen = Robolectric.buildActivity(AppPref.class).setup().get();
		Preference markText = screen.findPreference("pref_markText");
		assertTrue(markText.isEnabled());
		assertEquals("SPAM", markText.getSummary());
		assertEquals("Label before the text", screen.findPreference("pref_markType").getSummary());
		assertFalse(screen.findPreference("pref_blText").isEnabled());
		// Some keys live only in storage and have no entry on the screen.
		assertNull(screen.findPreference("license_agreed"));

		// Each write below goes straight to the stored preferences, and the screen reacts to it.
		pref("pref_markType", "3");
		assertEquals("Label shown as the sender", markText.getTitle());
		pref("pref_markType", "1");
		assertFalse(markText.isEnabled());
		pref("pref_use_black_list", true);
		assertTrue(screen.findPreference("pref_blText").isEnabled());
		CheckBoxPreference shortNumbers = (CheckBoxPreference) screen.findPreference("pref_short_numbers_is_spammers");
		shortNumbers.setChecked(true);
		// A short length of 0 disables the entry and also clears the stored check that was just
		// set.
		pref("pref_short_len", "0");
		assertFalse(shortNumbers.isEnabled());
		assertFalse(prefs.prefs.getBoolean("pref_short_numbers_is_spammers", true));
		pref("pref_verylong_len", "160");
		assertEquals("Messages longer than 160 characters are spam (0: off)", screen.findPreference("pref_verylong_len").getSummary());
	}

	// The Thanks links reach Links: copy fills the clipboard, hidelowbar hides Stat's bar
	@Test
	public void thanksLinksCopyAndHideTheBar() throws Exception {
		agree();
		Thanks thanks = Robolectric.buildActivity(Thanks.class).setup().get();
		// Link 0 of the ymr text copies a text to the clipboard.
		tapLink(thanks.findViewById(R.id.ymr), 0);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Silent-Spam-support-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		tapLink(thanks.findViewById(R.id.hide), 1);
		Stat stat = Robolectric.buildActivity(Stat.class).setup().get();
		// After the hide link, a fresh Stat starts with its bottom bar gone.
		assertEquals(View.GONE, stat.findViewById(R.id.relativeLayout2).getVisibility());
	}

	/**
	 * Clicks the link-th URLSpan, names the activity the package manager resolves for that intent,
	 * and expects Links to finish right after setup.
	 */
	private void tapLink(TextView view, int link) throws Exception {
		((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class)[link].onClick(view);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// the system resolves the link through the manifest's filter
		intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		assertTrue(Robolectric.buildActivity(Links.class, intent).setup().get().isFinishing());
	}
}
