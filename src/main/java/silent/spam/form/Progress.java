/*
 * Shows a horizontal progress dialog for a background group action identified by the servID extra.
 * While started, it listens for progress broadcasts, and updateProgress copies the counter,
 * maximum and message from an intent into the dialog. The interrupt button broadcasts an interrupt
 * carrying the same servID and closes the screen. The activity also finishes whenever it is
 * stopped.
 */
package silent.spam.form;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import silent.spam.PrefsContext;
import silent.spam.R;

public class Progress extends Activity implements DialogInterface.OnClickListener
{
  ProgressDialog progressDialog;
  int servId;

      protected PrefsContext settings;
     private ProgressReceiver progressReceiver = new ProgressReceiver(this);
     /**
      * Missing extras default to 0 of 100. When counter equals maxcounter, for example 100 of 100,
      * finish is requested, but the dialog is still updated once before onDestroy dismisses it.
      */
     final void updateProgress(Intent in) {
	  int counter=in.getIntExtra("counter", 0);
	  int maxcounter=in.getIntExtra("maxcounter",100);
          if (counter==maxcounter) finish();
          String progressMes=in.getStringExtra("progressMes");
    	  progressDialog.setMessage(progressMes);
          progressDialog.setProgress(counter);
      	  progressDialog.setMax(maxcounter);
	      }
     ProgressClickListener backgroundListener = new ProgressClickListener(this);
    
  
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
        Intent ActionIntent = new Intent("silent.spam.services.GroupActionServ.interrupt");
        ActionIntent.putExtra("servID", servId);
        sendBroadcast(ActionIntent);
        finish();
	     }

	@Override
	public void onCreate( Bundle savedInstanceState )
	    {
                      super.onCreate(savedInstanceState);

		  settings = new PrefsContext( this );
	    	  // A servID of 0, which includes a missing extra, gives nothing to follow, so the
	    	  // activity finishes at once.
	    	  servId = getIntent().getIntExtra("servID", 0);
		  if (servId==0) finish();
	    }
	
	@Override
	protected void onDestroy() {
		Log.i("silent.spam", "progress destroy");
		if (progressDialog != null) progressDialog.dismiss();

		super.onDestroy();
		
		Log.i("silent.spam", "progress destroyed");
 		}


	@Override
	protected void onResume() 
	{
		super.onResume();

		Log.i("silent.spam", "progress create");
		// A new dialog is created on each resume, and onDestroy dismisses the one held in
		// progressDialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("wait...");
        		progressDialog.setProgress(0);
        		progressDialog.setMax(100);
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setButton
			(getResources().getText(R.string.interrupt_btn_title),Progress.this);
		progressDialog.setButton2(
				getResources().getText(R.string.background_btn_title),backgroundListener);
		progressDialog.show();
		Log.i("silent.spam", "progress created");
	}

	@Override
	protected void onStart() {
		super.onStart();
        // Registered in onStart and unregistered in onStop, so progress intents are handled only
        // while the activity is visible.
        registerReceiver(progressReceiver,
	new IntentFilter("silent.spam.services.GroupActionServ.progress"));
 	}

  @Override
  protected void onStop()
  {
	super.onStop();
	// Stopping always ends this screen.
	this.finish();    
       unregisterReceiver(progressReceiver);
  }

	
}
