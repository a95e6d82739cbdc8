/*
 * Shows a dialog whose title and text come from the Title and Message extras, and ends the
 * activity when its close button is pressed.
 */
package silent.spam.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import silent.spam.R;

public class Mess extends Activity implements DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	     // Finishing is the only action taken for the close button.
	     finish();
	     }

	@Override
	protected void onCreate( Bundle savedInstanceState )
	    {
	                   super.onCreate( savedInstanceState );
 	    }
	
	@Override
	protected void onResume()
 {

        // The dialog is built on every resume, so each return to this activity shows a fresh one.
        AlertDialog.Builder
            builder = new AlertDialog.Builder(this);
        builder.setMessage
            (getIntent().
             getStringExtra("Message")).
            setIcon(R.drawable.ic_launcher).
            setTitle(getIntent().
                     getStringExtra("Title")).
            setPositiveButton
            (getResources().getText(R.string.close_btn_title),Mess.this);
        builder.show();

        
        super.onResume();
 }
}
