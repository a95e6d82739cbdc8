// The start example: launches the app from its launcher entry, as the phone does, and prints
// what the screen then shows. Run it with: mvn -q test -Dtest=Start
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import silent.spam.form.Stat;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Phone.install();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity stat = Robolectric.buildActivity(Stat.class, launch).setup().get();
		Intent next = shadowOf(stat).getNextStartedActivity();
		if (next != null) {
			// Stat handed over to another screen (the licence agreement first): show that one.
			Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("[" + shadowOf(dialog).getTitle() + "]\n" + shadowOf(dialog).getMessage());
			return;
		}
		Spinner spinner = stat.findViewById(silent.spam.R.id.spinner1);
		for (int i = 0; i < spinner.getCount(); i++) {
			System.out.println("month: " + ((TextView) spinner.getAdapter().getView(i, null, spinner)).getText());
		}
		ListView list = stat.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			TextView sender = list.getAdapter().getView(i, null, list).findViewById(silent.spam.R.id.text2);
			TextView count = list.getAdapter().getView(i, null, list).findViewById(silent.spam.R.id.text3);
			System.out.println(sender.getText() + ": " + count.getText());
		}
	}
}
