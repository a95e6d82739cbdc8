/*
 * Progress service that takes every row of the app's messages table with processed=0 and hands
 * each id to Mes.processById. The base class runs the loop, the notification and the progress
 * broadcasts, and hands the default SMS app back at the end.
 */
package silent.spam.services;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import silent.spam.R;
import silent.spam.data.Mes;
import silent.spam.data.MessagesColumns;

public class ProcessSpamServ extends ProgressActionService {
	
	public ProcessSpamServ(String name) {
		super(name);
	}

	public ProcessSpamServ() {
		super("ProcessSpamServ");
	}

	@Override
	protected String getSuccessMessage() {
		return context.context.getResources().getText(R.string.messages_processed).toString();
	}

	@Override
	void processItem(long item) throws CloneNotSupportedException {
		Mes.processById(context, item);
	}

	@Override
	protected String getInterruptMessage() {
		return context.context.getResources().getText(R.string.interrupted).toString();
	}

	@Override
	protected String getErrorMessage() {
		return context.context.getResources().getText(R.string.processSpam).toString();
	}

	@Override
	public String getProgressMessage() {
		return context.context.getResources().getText(R.string.processingSpam).toString();
	}

	@Override
	Cursor queryItems() {
		Uri uri = MessagesColumns.messagesUri;
		// The query runs once, so rows that change during the loop do not alter maxCount.
		String selection = "processed=0";
		String[] selectionArgs = new String[] {};
		// Only _id is needed, since processItem receives column 0.
		String[] columns = {"_id"};
		String sort = null;
		ContentResolver contentResolver = context.context.getContentResolver();
		return contentResolver.query(uri, columns, selection, selectionArgs, sort);
	}

	@Override
	protected String getActionMessage() {
		return context.context.getResources().getText(R.string.processSpam).toString();
	}
	
}
