/*
 * Walks the app's entry screens and the main Stat screen in a Robolectric run. It checks that an
 * unaccepted licence routes the launcher through Agreement, Readme and Readme44 and back to Stat.
 * It then checks the month spinner and the per-sender counts, and the destination of each menu
 * item.
 */
package silent.spam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import silent.spam.form.Stat;
import silent.spam.form.Thanks;
import silent.spam.question.Agreement;
import silent.spam.question.Readme;
import silent.spam.question.Readme44;

public class StatTest extends Host {

	// The launcher opens the agreement, then readme and readme44, then the main screen
	@Test
	public void launcherPassesTheGateToTheMainScreen() throws Exception {
		// Two messages from one sender must show as one list row with a count of 2.
		store("+15550001", "win a prize", 1773576000L, 0); // 15 March 2026
		store("+15550001", "win again", 1773576000L, 0);
		Activity stat = Robolectric.buildActivity(Stat.class).setup().get();
		// Without the licence accepted, Stat finishes at once and starts the first gate screen.
		assertTrue(stat.isFinishing());
		Class<?>[] screens = { Agreement.class, Readme.class, Readme44.class };
		for (Class<?> screen : screens) {
			ActivityController<Activity> controller = next();
			assertEquals(screen, controller.get().getClass());
			click(AlertDialog.BUTTON_POSITIVE);
			// Each gate screen, once confirmed, starts Stat again, so next() after it yields the
			// Stat that leads to the following screen.
			controller.pause().stop().destroy();
			stat = next().get();
		}
		assertTrue(!stat.isFinishing());
		// Letting the main looper run allows the spinner and list to fill.
		idle();
		Spinner spinner = stat.findViewById(R.id.spinner1);
		assertEquals("All records", ((TextView) spinner.getSelectedView()).getText().toString());
		// Position 0 is "All records", so the first month follows at position 1.
		assertEquals("March 2026", ((TextView) spinner.getAdapter().getView(1, null, spinner)).getText().toString());
		ListView list = stat.findViewById(android.R.id.list);
		assertEquals(1, list.getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("+15550001", ((TextView) row.findViewById(R.id.text2)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.text3)).getText().toString());
	}

	// The menu's items open what they name
	@Test
	public void menuOpensItsScreens() throws Exception {
		agree();
		Stat stat = Robolectric.buildActivity(Stat.class).setup().get();
		int[] items = { R.id.readme, R.id.readme44, R.id.license, R.id.add_wl };
		// Parallel to items: each menu item's dialog must show the text at the same index.
		int[] texts = { R.string.readme_text, R.string.andro44note, R.string.license_text, R.string.to_add_wl };
		for (int i = 0; i < items.length; i++) {
			shadowOf(stat).clickMenuItem(items[i]);
			next();
			assertEquals(app.getString(texts[i]), shadowOf(dialog()).getMessage().toString());
		}
		shadowOf(stat).clickMenuItem(R.id.thank);
		assertEquals(Thanks.class, next().get().getClass());
		shadowOf(stat).clickMenuItem(R.id.share);
		// Share starts a chooser, and the intent to share sits inside it under EXTRA_INTENT.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		shadowOf(stat).clickMenuItem(R.id.rate);
		assertEquals("market://details?id=silent.spam", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
