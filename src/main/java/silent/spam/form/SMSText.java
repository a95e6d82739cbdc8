/*
 * Lists saved spam messages for the sender in the Sender extra, newest first, optionally limited
 * to the month and year of the Interv timestamp. Each row's buttons start confirmation screens to
 * delete or restore one message, passing ids and body read back from the row's views. When such a
 * screen returns, the cursor is requeried, and the list closes once it is empty. Tapping a message
 * opens a dialog with the decoded spam reasons.
 */
package silent.spam.form;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import silent.spam.DefaultSmsHelper;
import silent.spam.PrefsContext;
import silent.spam.R;
import silent.spam.data.MessagesColumns;
import silent.spam.filter.SpamFilter;
import silent.spam.question.DefaultSmsActivity;
import silent.spam.question.DelMes;
import silent.spam.question.RestoreMes;

// The class displays the saved messages of one sender, optionally limited to one month.


public class SMSText extends ListActivity 
{
	private PrefsContext settings; 
	ListAdapter messageAdapter;          

	Cursor messageCursor;

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{        
		// Request and result codes are ignored, so any return from the delete or restore screens
		// refreshes the list. If no messages remain for this sender and period, the activity
		// closes.
		messageCursor.requery();
        	if (messageCursor.getCount()==0) finish();
		super.onActivityResult( requestCode, resultCode, data );
	}


  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
	  settings = new PrefsContext( this );
    
      super.onCreate( savedInstanceState );
      setContentView( R.layout.activity_messages );
            
      final String sender = getIntent().getStringExtra( "Sender" );
      final String interv = getIntent().getStringExtra( "Interv" );
      setTitle( getResources().getText( R.string.title_activity_messages )+ " " + sender );

      // Both branches extend this prefix, so the sender is always the first bound value.
      String whereClause = "sender == ? and ";
      String values[];
       
      // Interv is in Unix seconds. Both sides are reduced to month.year, so any dt in that month
      // matches, whatever day or time Interv holds.
      if ( interv != null ) {
            whereClause = whereClause
	    			+ "strftime('%m.%Y'," + "dt" + ",'unixepoch') == strftime('%m.%Y',?,'unixepoch')";
            values = new String[] { sender, interv }; }
      else {
            // Without an interval, the bound is far above any Unix-seconds value, so every message
            // of the sender that has a dt is selected.
            whereClause = whereClause + "dt" + " < ?";
            values = new String[] { sender, "999999999999999" }; }      

      // Select messages from this sender.
      messageCursor = getContentResolver().query(
			                       MessagesColumns.messagesUri, 
			                       null,
            		                   whereClause,
            		                   values,
            		                   "dt desc");
        
      // The activity ties the cursor to its own lifecycle and closes it on destroy.
      startManagingCursor( messageCursor );
      
      // The adapter watches the cursor for changes.
      messageAdapter = new SimpleCursorAdapter( this, 
		                                R.layout.messagetext,
		                                messageCursor, 
		                                new String[] { "reason", 
                       		                       MessagesColumns._ID, 
                       		                       "sms_id", 
                       		                       "dt", 
                       		                       "body" }, 
                       		        new int[] {R.id.reason_0, 
                       		                   R.id.mesID_1, 
                       		                   R.id.smsID_2, 
                       		                   R.id.dt_3, 
                       		                   R.id.body_4 }, 
                       		       SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER );

      // Each row binds reason, _id, sms_id, dt and body to the messagetext views, and the handlers
      // below read these values back by child position.
      setListAdapter( messageAdapter );
}

  @Override
  public boolean onCreateOptionsMenu( Menu menu )
  {
      getMenuInflater().inflate( R.menu.activity_messages, menu );
      return true;
  }

  @Override
  protected void onDestroy() {
	  // Restore the previous default SMS app if this app is currently the default.
      if ( DefaultSmsHelper.isDefaultSmsApp( settings ) )
              DefaultSmsActivity.restoreDefaultSmsApp( settings );
      super.onDestroy();
  }
  
  /**
   * Starts from the clicked button's grandparent and reads its text views by position: child 1 is
   * the message id, child 2 the SMS id, and child 4 the body. These become the MESID, SMSID and
   * Message extras.
   */
  private void fillIntentFromView(View v,Intent intent) {
	  ViewGroup upLinLay=(ViewGroup)v.getParent().getParent();
  	  final String mesID=(String)((TextView)upLinLay.getChildAt(1)).getText();
  	  final String smsID=(String)((TextView)upLinLay.getChildAt(2)).getText();
  	  intent.putExtra("Message",(String)((TextView)upLinLay.getChildAt(4)).getText());
  	  intent.putExtra("SMSID",smsID);
  	  intent.putExtra("MESID",mesID);
  }
  
  /**
   * Request code 1; the confirmation screen gets the Title plus the row's ids and body.
   */
  public void on_message_del( final View view )
  {
      Intent DelMesIntent = new Intent( this, DelMes.class );
      DelMesIntent.putExtra( "Title", getResources().getText( R.string.del_one_mes ) + "?" );
      fillIntentFromView(view,DelMesIntent);        
      startActivityForResult( DelMesIntent, 1 );      
  }

  /**
   * Same as deletion, but opens the restore screen with request code 2.
   */
  public void on_message_restore( final View view )
  {
      Intent RestoreMesIntent = new Intent( this, RestoreMes.class );
      RestoreMesIntent.putExtra( "Title", getResources().getText( R.string.restore_one_mes ) + "?" );
      fillIntentFromView(view,RestoreMesIntent);
      startActivityForResult( RestoreMesIntent, 2 );    	  
  }
	    
  public void on_message_click( final View view )
  {        
      final Intent MessageDialogIntent = new Intent( this, Mess.class );    	                 
      // Child 0 of the row holds the stored reason codes, which SpamFilter.getReason turns into
      // readable text.
      final String reasons = (String)((TextView)((ViewGroup)view.getParent().getParent()).getChildAt( 0 )).getText();             
      String reasonText = SpamFilter.getReason(settings, reasons);

      // With no reasons, the message becomes the empty_reason text and no Title extra is sent, so
      // the dialog gets a null title.
      if ( reasonText.equals( "" ) )
      reasonText = getResources().getString( R.string.empty_reason ); 
      else MessageDialogIntent.putExtra( "Title", getResources().getString( R.string.title_reason ) );
      MessageDialogIntent.putExtra( "Message", reasonText );
            
      startActivity( MessageDialogIntent );
  }
}
