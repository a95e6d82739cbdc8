/*
 * Progress service that passes the id of every row in the app's messages table, with no filter, to
 * Mes.storeByRowId. The base class handles the loop, cancellation, the notification and handing
 * the default SMS app back.
 */
package silent.spam.services;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import silent.spam.R;
import silent.spam.data.Mes;
import silent.spam.data.MessagesColumns;

public class RestoreServ extends ProgressActionService {
	
	public RestoreServ(String name) {
		super(name);
	}

	public RestoreServ() {
		super("RestoreServ");
	}

	@Override
	protected String getSuccessMessage() {
		return context.context.getResources().getText(R.string.messages_restored).toString();
	}

	@Override
	void processItem(long item) {
		Mes.storeByRowId(context, item);
	}

	@Override
	protected String getInterruptMessage() {
		return context.context.getResources().getText(R.string.interrupted).toString();
	}

	@Override
	protected String getErrorMessage() {
		return context.context.getResources().getText(R.string.restoreSpam).toString();
	}

	@Override
	public String getProgressMessage() {
		return context.context.getResources().getText(R.string.processingSpam).toString();
	}

	@Override
	Cursor queryItems() {
		Uri uri = MessagesColumns.messagesUri;
		// A null selection lists all rows, so maxCount equals the table's row count at query time.
		String selection = null;
		String[] selectionArgs = new String[] {};
		String[] columns = {"_id"};
		String sort = null;
		ContentResolver contentResolver = context.context.getContentResolver();
		return contentResolver.query(uri, columns, selection, selectionArgs, sort);
	}

	@Override
	protected String getActionMessage() {
		return context.context.getResources().getText(R.string.restoreSpam).toString();
	}
		
}
