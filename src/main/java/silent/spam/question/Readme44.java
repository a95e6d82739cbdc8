/*
 * Shows the Android 4.4 note in a dialog whenever the activity resumes, and opens Stat on destroy.
 * Pressing the only button stores readme44_shown as "1" and finishes. Because of that, the button
 * says do_not_show until it has been pressed once, and close_btn_title on later visits.
 */
package silent.spam.question;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import silent.spam.PrefsContext;
import silent.spam.R;
import silent.spam.form.Stat;

public class Readme44 extends Activity implements android.content.DialogInterface.OnClickListener   
{
	/**
	 * Assigned in onResume; onClick and onDestroy rely on it afterwards.
	 */
	private PrefsContext prefs;
	private AlertDialog dialog;
	
	public void onClick(DialogInterface dialog, int which) {
		
  		 SharedPreferences.Editor ed = prefs.prefs.edit();
         ed.putString("readme44_shown", "1");
         ed.commit();
         finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
		
	@Override
	protected void onDestroy() {
        // Runs on each destroy, whether the user tapped the button or left the activity another
        // way.
        Intent intent = new Intent(prefs.context, Stat.class);
		prefs.context.startActivity(intent);		
		super.onDestroy();
	}

	@Override
	protected void onResume() 
	{

		prefs = new PrefsContext(this);
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this)
		.setMessage(getResources().getText(R.string.andro44note))
		.setIcon(R.drawable.ic_launcher).setTitle(getResources().getText(R.string.app_name));

		if (prefs.prefs.getString("readme44_shown","0").equals("0")) {
			ab = ab.setPositiveButton(getResources().getText(R.string.do_not_show), this);
		} else {
			ab = ab.setPositiveButton(getResources().getText(R.string.close_btn_title), this);
		}

		// The dialog of an earlier resume goes, so one dialog shows.
		if (dialog != null) dialog.dismiss();
		dialog = ab.show();
		super.onResume();
	}
}
