/*
 * Progress service that walks every message in the system SMS inbox, oldest first, and runs the
 * spam filter over those the app does not yet know. Each message judged spam is handed to
 * Mes.processMes. The base class drives the loop, the notification and the progress broadcasts.
 */
package silent.spam.services;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import silent.spam.R;
import silent.spam.data.Mes;
import silent.spam.filter.SpamFilter;

public class CheckNProcServ extends ProgressActionService {
	
	public CheckNProcServ(String name) {
		super(name);
	}

	public CheckNProcServ() {
		super("CheckNProcServ");
	}

	@Override
	protected String getSuccessMessage() {
		return context.context.getResources().getText(R.string.messages_processed).toString();
	}

	@Override
	void processItem(long item) throws CloneNotSupportedException {
		// A non-null result for this SMS id means the message is already recorded, so it is
		// skipped.
		if (Mes.loadBySmsId(context, item) == null) {
			Mes mes = Mes.loadMesById(context, item);
			if (SpamFilter.is_spam.check(context, mes)) {
				Mes.processMes(context, mes);
			}
		}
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
		ContentResolver contentResolver = context.context.getContentResolver();
		String[] columns = {"_id"};
		// Only _id is read, because the base loop passes column 0 to processItem.
		return contentResolver.query(Uri.parse("content://sms/inbox/"), columns, null, null, "date");
	}

	@Override
	protected String getActionMessage() {
		return context.context.getResources().getText(R.string.processAllSms).toString();
	}
	
}
