/*
 * Shows the thanks screen and, on each resume, lets three of its text views react to tapped links.
 */
package silent.spam.form;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import silent.spam.R;

/**
 * Благодарим:
 *
 */
public class Thanks extends Activity {

	/**
	 * Создаем контекст и определяем разметку.
	 * 
	 * 
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thanks);
	}
	
	@Override
	protected void onResume() {
		
		// LinkMovementMethod makes link spans in the ymr, ymp and hide texts open when tapped; the
		// views are found because onCreate set the layout first.
		TextView tv = (TextView) findViewById(R.id.ymr);
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		tv = (TextView) findViewById(R.id.ymp);
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		tv = (TextView) findViewById(R.id.hide);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		super.onResume();
	}
}
