/*
 * Handles an incoming link with no screen of its own: the text after the scheme selects an action,
 * and the activity finishes right after. A share link opens a chooser for an email with a fixed
 * subject and body. A copy link puts its text query parameter on the clipboard, and a hidelowbar
 * link stores "1" under hide_low_bar.
 */
package silent.spam.form;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import silent.spam.ClipboardUtils;
import silent.spam.PrefsContext;
import silent.spam.R;

public class Links extends Activity
{

	private PrefsContext prefsContext;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	    {
	                   super.onCreate( savedInstanceState );
			   prefsContext = new PrefsContext( this );

				Intent intent = getIntent();
				Uri uri = intent.getData();
				String query=uri.getEncodedSchemeSpecificPart();
				if (query.startsWith("//share"))
				{
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	
					emailIntent.setType("message/rfc822");

					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getText(R.string.share_subject).toString());
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getText(R.string.share_body).toString());
	
					startActivity(Intent.createChooser(emailIntent, "Send Email"));
				}
				else if (query.startsWith("//copy")) 
				{
				     String t=uri.getQueryParameter("text");
				     // The copy is attempted only on Honeycomb or later; older versions show a
				     // not-supported message instead.
				     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardUtils.copyToClipboard(prefsContext, t);
					Toast.makeText(this,getResources().getText(R.string.text_copied),Toast.LENGTH_LONG).show();
				     } else Toast.makeText(this,getResources().getText(R.string.clipboard_not_supported),Toast.LENGTH_LONG).show();
				}
				else if (query.startsWith("//hidelowbar")) 
				{
				        SharedPreferences.Editor mEditor = prefsContext.prefs.edit();
				        mEditor.putString("hide_low_bar", Long.toString(1)).commit();
				        Toast.makeText(this,getResources().getText(R.string.good_luck),Toast.LENGTH_LONG).show();
				}
				// Reached after every branch, including links that matched none.
				finish();
	    }
}
