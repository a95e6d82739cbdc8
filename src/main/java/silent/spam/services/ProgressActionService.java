/*
 * Base for background jobs that work through a list of ids with visible progress. onHandleIntent
 * runs on the IntentService worker thread. It starts a foreground notification and has processAll
 * feed each id from the subclass cursor to processItem. It then reports success, interruption or
 * error and hands the default SMS app back. On the main thread, ProgressTicker broadcasts count
 * and maxCount every second, and ProgressInterruptReceiver sets cancelled when an interrupt
 * broadcast carries this serviceId.
 */
package silent.spam.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import silent.spam.PrefsContext;
import silent.spam.R;
import silent.spam.SmsUtils;
import silent.spam.form.Progress;
import silent.spam.form.Stat;
import silent.spam.question.DefaultSmsActivity;

public abstract class ProgressActionService extends IntentService {
	protected PrefsContext context;
	Intent progressIntent;
	NotificationManager notificationManager;
	protected NotificationCompat.Builder notificationBuilder;
	/**
	 * Set on the main thread by ProgressInterruptReceiver and read by the worker after each item.
	 */
	boolean cancelled;
	Handler handler = null;
	/**
	 * Items done and total, read by the ticker for its broadcasts.
	 */
	int count;
	int maxCount;
	/**
	 * Comes from the servID extra. It serves as the notification id and as the key that matches
	 * interrupt and progress broadcasts.
	 */
	public int serviceId = 0;
	private ProgressInterruptReceiver interruptReceiver = new ProgressInterruptReceiver(this);
	private ProgressTicker progressTicker = new ProgressTicker(this);
	
	public ProgressActionService(String name) {super(name);}
	
	protected abstract String getSuccessMessage();
	
	abstract void processItem(long item) throws CloneNotSupportedException, InterruptedException;
	
	protected abstract String getInterruptMessage();

	protected abstract String getErrorMessage();

	public abstract String getProgressMessage();
	
	abstract Cursor queryItems();
	
	protected abstract String getActionMessage();
	
	/**
	 * Returns 1 when the list ends or is empty or null, and 0 when cancelled. The method is
	 * synchronized because this.wait needs the monitor; the wait pauses about 500 ms between
	 * items. Example: with three ids the notification reads 1/3, 2/3, 3/3 and the method returns
	 * 1. A cancel during the second item lets that item finish, then returns 0 with count 2.
	 */
	protected synchronized int processAll() throws CloneNotSupportedException, InterruptedException {
		Cursor cursor = queryItems();
		
		if (cursor != null && cursor.moveToFirst()) {
			maxCount = cursor.getCount();
	    	count = 0;
			while(true) {
				 processItem(cursor.getLong(0));
	           	 count++;
		         if (cancelled) {
		 			if (cursor != null) cursor.close();	        	
		            return 0;
		         }
		         updateNotification();
		         this.wait(500);
	            if (!cursor.moveToNext()) break;
	        }
		 }
		 if (cursor != null) cursor.close();
		 return 1;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = new PrefsContext(this);
		notificationBuilder = new NotificationCompat.Builder(context.context);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		progressIntent = new Intent("silent.spam.services.GroupActionServ.progress");
	}	
	
	public static int launchProgressService(PrefsContext context, Class serviceClass) {
		// The same id goes to the Progress activity and to the service, so the screen can match
		// broadcasts to this job.
		int servId = SmsUtils.nextNotificationId();
		Intent progressActivityIntent = new Intent(context.context, Progress.class);
		progressActivityIntent.putExtra("servID", servId);
		context.context.startActivity(progressActivityIntent);
		Intent servIntent = new Intent(context.context, serviceClass);
		servIntent.putExtra("servID", servId);
		servIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.context.startService(servIntent);
		return servId;
	}
	
	final void broadcastProgress() {
		progressIntent.putExtra("servID", serviceId);
		progressIntent.putExtra("counter", count);
		progressIntent.putExtra("maxcounter", maxCount);
		progressIntent.putExtra("progressMes", getProgressMessage());
		sendBroadcast(progressIntent);
	}
	
	private void updateNotification() {
		// The content text joins the progress message with count/max; item 2 of 5 appends "2/5".
		notificationBuilder.setContentTitle(getActionMessage()).setProgress(maxCount , count, false).setContentText(getProgressMessage() + count + "/" + maxCount);
		notificationManager.notify(serviceId, notificationBuilder.build());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		serviceId = intent.getIntExtra("servID", 0);
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setContentTitle(getActionMessage()).setSmallIcon(R.drawable.spamprocess);
		
		Intent progressActivityIntent = new Intent(this, Progress.class);
		progressActivityIntent.putExtra("servID", serviceId);
		
		// The pending intent opens Progress with Stat as its parent in the back stack.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);  
		stackBuilder.addParentStack(Stat.class);  
		stackBuilder.addNextIntent(progressActivityIntent);
		PendingIntent progressPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notificationBuilder.setContentIntent(progressPendingIntent);
		
		// Uses serviceId as the notification id, so updateNotification later replaces this same
		// notification.
		startForeground(serviceId, notificationBuilder.build());
		
		cancelled = false;
		try {
			int result = processAll();
			if (result == 1) {
				SmsUtils.showNotification(context, context.context.getResources().getText(R.string.app_name).toString(), getSuccessMessage(), 
						Stat.class, new Intent(this, Stat.class), SmsUtils.nextNotificationId(), R.drawable.spamprocess, null, true);
				Toast.makeText(context.context, getSuccessMessage(), Toast.LENGTH_LONG).show();
			} else if (result == 0) {
				Toast.makeText(context.context, getInterruptMessage(), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any exception from the loop or from the subclass ends the run here, and items
			// already done stay done.
			SmsUtils.showError(context, "", e, getErrorMessage());
		}
		Log.i("silent.spam", "progress does thread end");
		// Runs after success, after interruption and after a caught exception.
		DefaultSmsActivity.restoreDefaultSmsApp(context);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
	   super.onStart(intent, startId);
	   // onStart runs on the main thread, so the handler posts the ticker there; the first tick
	   // comes a second later.
	   handler = new Handler();
	   handler.removeCallbacks(progressTicker);
	   handler.postDelayed(progressTicker, 1000);
	   registerReceiver(interruptReceiver, new IntentFilter("silent.spam.services.GroupActionServ.interrupt"));
	}

	@Override
	public void onDestroy() {
		// The ticker runs on: its tick after the run tells the Progress screen that it is done.
		unregisterReceiver(interruptReceiver);
		super.onDestroy();
	}
}
