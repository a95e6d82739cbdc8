/*
 * Progress service with fixed test strings. Its items come from PlaceholderCursor, and the work
 * for each item is only a pause.
 */
package silent.spam.services;

import android.database.Cursor;

public class TestGroupActServ extends ProgressActionService {
	
	public TestGroupActServ(String name) {
		super(name);
	}

	public TestGroupActServ() {
		super("TestGroupActServ");
	}

	@Override
	protected String getSuccessMessage() {
		return "test ok message";
	}

	@Override
	synchronized
	void processItem(long item) throws InterruptedException {
		// wait needs the monitor, hence synchronized; each item takes about 100 ms plus the base
		// loop's 500 ms.
		this.wait(100);
	}

	@Override
	protected String getInterruptMessage() {
		return "test interrupt message";
	}

	@Override
	protected String getErrorMessage() {
		return "test error message";
	}

	@Override
	public String getProgressMessage() {
		return "test progress message";
	}

	@Override
	Cursor queryItems() {
		return new PlaceholderCursor(this);
	}

	@Override
	protected String getActionMessage() {
		return "test action message";
	}
	
}
