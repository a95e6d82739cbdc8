/*
 * Shows the licence text in a dialog each time the activity resumes. Until license_agreed is
 * stored as "1", the dialog offers agree and reject buttons, with reject handled by
 * AgreementDeclineListener; after that it offers only a close button. Agree and close both go to
 * onClick, which records agreement, opens Stat and finishes.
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

/**
 *  Покащываем лицензионное соглашение.
 */
public class Agreement extends Activity implements android.content.DialogInterface.OnClickListener  
{
	/**
	 * Set in onResume before the dialog is shown, so onClick can read it.
	 */
	PrefsContext prefs;

	public void onClick(DialogInterface dialog, int which) {
		
  		 SharedPreferences.Editor ed = prefs.prefs.edit();
         ed.putString("license_agreed", "1");
         ed.commit();

        Intent intent = new Intent(prefs.context, Stat.class);
		prefs.context.startActivity(intent);		
        finish();
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() 
	{

		prefs = new PrefsContext(this);
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this)
		.setMessage(getResources().getText(R.string.license_text))
		.setIcon(R.drawable.ic_launcher).setTitle(getResources().getText(R.string.app_name));

		// A missing key defaults to "0", so the first run shows the agree and reject pair.
		if (prefs.prefs.getString("license_agreed","0").equals("0")) {
			ab = ab.setPositiveButton(getResources().getText(R.string.agree_btn_title), this)
					.setNegativeButton(getResources().getText(R.string.reject_btn_title), new AgreementDeclineListener(this));
		} else {
			ab = ab.setPositiveButton(getResources().getText(R.string.close_btn_title), this);
		}
			

		ab.show();
		super.onResume();
	}
}
