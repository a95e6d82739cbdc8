package silent.spam.form;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import silent.spam.DefaultSmsHelper;
import silent.spam.PrefsContext;
import silent.spam.R;
import silent.spam.SmsUtils;
import silent.spam.data.AllStatColumns;
import silent.spam.data.MonthIntervalsColumns;
import silent.spam.data.MonthStatColumns;
import silent.spam.question.Add2List;
import silent.spam.question.DefaultSmsActivity;

/**
 * Главная активность приложения. Выводит статистику по
 * отфильтрованным сообщениям.
 *
 */
public class Stat extends ListActivity implements OnItemSelectedListener {
	
	// Значение временного интервала и выбранный отправитель.
	String interval, selectedSender;
	private PrefsContext prefs;

	
	private void openMarketPage() {
		
		try {
			Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=silent.spam"));
			startActivity(goMarket);		
	    } catch (ActivityNotFoundException e) {
			Intent otherMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=silent.spam"));
			startActivity(otherMarket);			
	    }
	}


	private void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);   
		// The "message/rfc822" type limits the chooser to apps that handle email-style messages.
		intent.setType("message/rfc822") ; 
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.share_subject).toString());
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.share_body).toString());
		startActivity(Intent.createChooser(intent, "Send Email")); 
	}
	
	
	/**
	 * Выход из приложения.
	 * 
	 * @param view
	 *            (view кнопки)
	 */
	public void On_Exit_btn(View view) {
		finish();
	}

	
	/**
	 * Оценка приложения в GooglePlay.
	 * 
	 * @param view
	 */
	public void On_Rate_btn(View view) {
		openMarketPage();
	}
	
	
	/**
	 * Настройки приложения.
	 * 
	 * @param view
	 *            (view кнопки)
	 */
	public void On_Settings_btn(View view) {
		// Создаем activity настроек.
		Intent intent = new Intent(this, AppPref.class);
		startActivity(intent);
	}

	/**
	 * Поделиться сылкой на приложение.
	 * 
	 * @param view
	 */
	public void On_Share_btn(View view) {
		shareApp();
	}

	
	/**
	 * Открываем окно благодарностей.
	 * 
	 * @param view
	 */
	public void On_Thanks_btn(View view) {
		Intent intent = new Intent(this, Thanks.class);
		startActivity(intent);
	}

	/**
	 * Создаем оболочку и определяем разметку.
	 * 
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// prefs is created first because onResume, onDestroy and the menu handlers all read it.
		prefs = new PrefsContext(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stat);
		// pref_short_len is stored as a decimal string. A stored 0 is reset to "5", the same value
		// used as the default.
		if (Integer.parseInt(prefs.prefs.getString("pref_short_len", "5")) == 0) {
	  		 SharedPreferences.Editor ed = prefs.prefs.edit();
	          ed.putString("pref_short_len", "5");
	          ed.commit();
		}
		// used_receiver is a "0"/"1" string flag. It becomes "1" once getOtherReceiverApps returns
		// a non-empty string, and nothing here sets it back to "0".
		if (Integer.parseInt(prefs.prefs.getString("used_receiver", "0")) == 0) {
			if (! SmsUtils.getOtherReceiverApps(prefs).equals("")) {
		  		 SharedPreferences.Editor ed = prefs.prefs.edit();
		          ed.putString("used_receiver", Long.toString(1L));
		          ed.commit();
			}
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.float_spammer, menu); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_stat, menu);
		return true;
	}


	@Override
	protected void onDestroy() {
		
		// When the main screen is destroyed while this app holds the default SMS role, the role is
		// handed back.
		if (DefaultSmsHelper.isDefaultSmsApp(prefs)) {
			DefaultSmsActivity.restoreDefaultSmsApp(prefs);
		}
		
		super.onDestroy();
	}


	// Выбираем элемент Spinner.
	public void onItemSelected(AdapterView spinner, View item, int pos,
			long itemId) {

		// Переменные для sql-запросов.
		String strWhere, ms;
		String[] params = new String[1];
		Cursor cursor;

		// Если выбрали first item (Все сообщения).
		if (itemId == 0) {
			Uri uri = AllStatColumns.allStatUri;
			cursor = this.getContentResolver().query(uri, null, null, null,
					null);
			interval = null;

		} else { // Если выбрали другой интервал.

			// The spinner item id is the interval row's _id, so this URI addresses exactly that
			// row. moveToFirst is assumed to find it.
			String[] projection = { "month", "dt" };
			Uri intervalForId = ContentUris.withAppendedId(
					MonthIntervalsColumns.monthIntervalsUri, itemId);

			// Выбираем месяц и дату выбранного интервала.
			Cursor mnt = this.getContentResolver().query(intervalForId,
					projection, null, null, null);

			// При окончании Activity, закрываем курсор.
			startManagingCursor(mnt);

			// Перемещаем курсор на первую строку.
			mnt.moveToFirst();

			ms = mnt.getString(mnt
					.getColumnIndex("month"));
			// interval keeps dt as a decimal string for SMSText.
			interval = Long.toString(mnt.getLong(mnt
					.getColumnIndex("dt")));

			// Условие по месяцу для sql запроса.
			strWhere = "month == ?";
			params[0] = ms;

			// Делаем запрос с условием.
			Uri uri = MonthStatColumns.monthStatUri;
			cursor = this.getContentResolver().query(uri, null, strWhere,
					params, null);
		}

		// По окончании Activity закрываем курсор.
		startManagingCursor(cursor);

		// The list follows changes in the provider.
		ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.statline, cursor,
				new String[] { "sender",
						"cnt" }, new int[] { R.id.text2,
						R.id.text3 }, SimpleCursorAdapter.FLAG_AUTO_REQUERY | SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		setListAdapter(adapter);
	}

	public void onNothingSelected(AdapterView adapter) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Handle item selection
		switch (menuItem.getItemId()) {
		case R.id.menu_settings:
			// A null view is passed because On_Settings_btn ignores its argument.
			On_Settings_btn(null);
			break;
		case R.id.add_wl:
			Intent mes = new Intent(this, Mess.class);
			mes.putExtra("Message", getResources().getString(R.string.to_add_wl));
			startActivity(mes);
			break;
		case R.id.proc_sp:
			SmsUtils.openSpamProcessDialog(prefs);
			break;
		case R.id.thank:
			Intent intent = new Intent(this, Thanks.class);
			startActivity(intent);
			break;
		case R.id.rate:
			openMarketPage();
			break;
		case R.id.license:
			SmsUtils.openAgreement(prefs);
			break;
		case R.id.readme:
			SmsUtils.openReadme(prefs);
			break;
		case R.id.readme44:
			SmsUtils.openReadme44(prefs);
			break;
		case R.id.share:
			shareApp();
			break;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
		return true;
	}
	
	
  	@Override
  	public boolean onPrepareOptionsMenu(Menu menu) {
 
  		// The readme44 item only exists on KitKat or newer.
  		if (!SmsUtils.isKitKatOrNewer()) {
  			menu.removeItem(R.id.readme44);
  		}
  		
  		return super.onPrepareOptionsMenu(menu);
  	}

  	
	protected void onResume() {
		
		// Создаем курсор для запроса.
		Uri uri = MonthIntervalsColumns.monthIntervalsUri;
		// "_id" must be in the projection: cursor adapters need it, and it becomes the itemId used
		// by onItemSelected. With "dt desc" the newest interval comes first.
		String[] projection = new String[] { "smonth",
				"_id" };
		Cursor cursor = this.getContentResolver().query(uri, projection, null,
				null, "dt desc");
		// При окончании Activity, закрываем курсор.
		startManagingCursor(cursor);

		// Массив для заполнения спиннера.
		String[] from = { "smonth" };

		// Массив для заполнения спиннера.
		int[] to = { android.R.id.text1 };

		// Адаптер для спинера.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		// Назначаем адаптер на спинер.
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		// The "SecondMonth" extra picks a spinner position, default 0. It is applied only when
		// the spinner has that position.
		int secondMonth = getIntent().getIntExtra("SecondMonth", 0);
		if (spinner.getCount() > secondMonth) {
			spinner.setSelection(secondMonth);
		}
		
		// The bottom bar is hidden only when hide_low_bar is exactly "1".
		if (prefs.prefs.getString("hide_low_bar", "0").equals("1")) {
			findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
		}
		
		super.onResume();

		// License, readme, then readme44. The first one that opens its screen ends this activity.
		// Those screens start Stat again, so the checks then move on to the next step.
		if (SmsUtils.showAgreementIfNeeded(prefs)) {
			finish();
		} else 	if (SmsUtils.showReadmeIfNeeded(prefs)) {
			finish();
		} else if (SmsUtils.showReadme44IfNeeded(prefs)) {
			finish();
		}

	}

	
	/**
	 * Клик на числе.
	 * 
	 * @param view
	 *            (view нулевого TextView строки) Создаем
	 *            activity(SMSText)для вывода сообщений от отправителя под
	 *            кнопкой, в выбранном временном интервале.
	 **/
	public void on_count_click(View view) {

		// The count view and the sender text must share a parent, with the sender as child 0.
		ViewGroup row = (ViewGroup) view.getParent();
		TextView zeroText = (TextView) row.getChildAt(0);

		Intent intent = new Intent(this, SMSText.class);

		intent.putExtra("Sender", zeroText.getText());
		intent.putExtra("Interv", interval);
		startActivity(intent);
	}

	/**
	 * Клик на имени.
	 * 
	 * @param view
	 *            Создаем activity добавления отправителя в список.
	 *            (view первого TextView строки)
	 **/
	public void on_spammer_click(View view) 
	{

		// The clicked view must be the TextView that holds the sender.
		TextView firstText = (TextView)view;
		selectedSender = firstText.getText().toString();
		
		Intent intent = new Intent(this, Add2List.class);

		intent.putExtra("Title", getResources().getText(R.string.sender) + ": " +
				selectedSender);
		intent.putExtra("Message", getResources().getText(R.string.add_white_list) + "?");
		intent.putExtra("Sender", selectedSender);
		// "white" sends Add2List into its white-list branch. Any other value goes to the black
		// list.
		intent.putExtra("ListType", "white");
		startActivity(intent);

	}

}
