package silent.spam.question;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import java.util.ArrayList;

import silent.spam.PrefsContext;
import silent.spam.R;
import silent.spam.SmsUtils;

/**
 * Переход к активности добавления отправителя в белый/черный список.
 * 
 *
 */
public class Add2List extends YesNoDialogActivity {

	/**
	 * Открытие стандартного интерфейса добавления контакта.
	 * 
	 * 
	 * @param selectedSender - строка с именем добавляемого контакта. 
	 */
	public static int openContactInsert(PrefsContext prefs, String selectedSender, String notes) {

		// Opens the system contact editor prefilled with the sender as both name and phone.
		// Returns 2, the code startAction methods return after starting another activity.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		// Перейти к добавлению контакта.
		intent.setType("vnd.android.cursor.dir/contact");
		// Введенное имя отправителя.
		intent.putExtra(Contacts.Intents.Insert.NAME, selectedSender);
		// Введенное имя телефона отправителя.
		intent.putExtra(Contacts.Intents.Insert.PHONE, selectedSender);
		// The second NOTES put replaces the first. Only notes is sent, and it may be null.
		intent.putExtra(Contacts.Intents.Insert.NOTES, selectedSender);
		intent.putExtra(Contacts.Intents.Insert.NOTES, notes);
		prefs.context.startActivity(intent);
		return 2;
	}

	
	/**
	 * Добавление отправителя в список контактов.
	 * 
	 * 
	 * @param sender
	 *            отправитель
	 * @param prefs 
	 * @return ID контакта
	 */
	public static long addToContacts(PrefsContext prefs, String sender) {

		// findContactId returns 0 when no contact matches, and 0 also means failure to callers.
		long ret = SmsUtils.findContactId(prefs, sender);

		if (ret != 0) {
			String text = prefs.context.getResources().getText(R.string.sender) + " '" + sender + "' " +
					prefs.context.getResources().getText(R.string.already_in_contacts); 
			Toast.makeText(prefs.context, text, Toast.LENGTH_LONG).show();
		} else {
			// Список операций для вставки в контакты.
			ArrayList<ContentProviderOperation> operations =
					new ArrayList<ContentProviderOperation>();

			// Добавляем в batch операции добавления имени контакта.
			// Новая строка RAW_CONTACT.
			operations.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null).build());
			// Operation 1 references operation 0's inserted raw contact id. Phone.NUMBER and
			// StructuredName.DISPLAY_NAME are both DATA1, so the sender becomes the display name.
			operations.add(
				ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, sender).build());

			// A numeric sender is stored as a phone number. A non-numeric sender ID is stored as a
			// note.
			if (!SmsUtils.isNonNumeric(sender)) {
				// Добавляем в batch операции добавления номера телефона контакта.
				operations.add(
					ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, sender).build());
			} else {
				// Добавляем в batch операции добавления заметки контакта.
				operations.add(
					ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
					.withValue(Note.NOTE, sender).build());
			}

			// Применяем изменения в сразу пакете операций.
			try {
				// If the batch throws, no toast is shown and ret stays 0. After success the id is
				// looked up again, and it can still be 0 if the lookup does not match.
				prefs.context.getContentResolver().applyBatch
					(ContactsContract.AUTHORITY, operations);
				CharSequence text = prefs.context.getResources().getText(R.string.contactsAdded);
				String msg = prefs.context.getResources().getText(R.string.sender) + 
						" '" + sender + "' " + text; 
				Toast.makeText(prefs.context, msg, Toast.LENGTH_LONG).show();
				ret = SmsUtils.findContactId(prefs, sender);
			} catch (Exception e) {

			}
		}
		return ret;
	}

	
	/**
	 * Добавление в белый список.
	 * 
	 * @param sender - отправитель
	 * @param prefs 
	 * @return результат добавления
	 */
	public static boolean addToWhiteList(PrefsContext prefs, String sender) {

		// White-listing means being a contact: success only needs a non-zero id from an existing
		// or newly added contact.
		boolean addedWl = true;
		long cID = SmsUtils.findContactId(prefs, sender);

		if (cID == 0) // Если такого контакта нет в списке.
		{
			cID = addToContacts(prefs, sender);
		}

		// Если добавление в список не удалось.
		if (cID == 0) {
			addedWl = false;
		} else {
			CharSequence text = prefs.context.getResources().getText(R.string.wlAdded);
			String msg = prefs.context.getResources().getText(R.string.sender) + 
					" '" + sender + "' " + text; 
			Toast.makeText(prefs.context, msg, Toast.LENGTH_LONG).show();
		}

		return addedWl;
	}
	
	
	/**
	 * Добавление в черный список.
	 * 
	 * @param sender - отправитель
	 * @param prefs 
	 * @return результат добавления
	 */
	public static boolean addToBlackList(PrefsContext prefs, String sender) {
		boolean addedBl = false;
		long cID = SmsUtils.findContactId(prefs, sender);

		if (cID == 0) // Если такого контакта нет в списке.
		{
			cID = addToContacts(prefs, sender);
		}

		if (cID != 0) // Если контакт удалось добавить в список.
		{
			// Добавление в batch операции добавления заметки контакта.
			ArrayList<ContentProviderOperation> operations = new
					ArrayList<ContentProviderOperation>();

			// The black-list mark is a note row holding the pref_blText text (or its default),
			// attached to the id from findContactId/addToContacts.
			operations.add
				(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValue(Data.RAW_CONTACT_ID, cID)
					.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
					.withValue(Note.NOTE,
					prefs.prefs.getString(
							"pref_blText", 
							prefs.context.getResources().getText
								(R.string.pref_bl_default).toString())).build());

			try {
				prefs.context.getContentResolver().applyBatch
					(ContactsContract.AUTHORITY, operations);
				CharSequence text = prefs.context.getResources().getText(R.string.blAdded);
				String msg = prefs.context.getResources().getText(R.string.sender) + 
						" '" + sender + "' " + text; 
				Toast.makeText(prefs.context, msg, Toast.LENGTH_LONG).show();
				addedBl = true;
			} catch (Exception ex) {
				addedBl = false;
			}
		}
		return addedBl;
	}
	

	/**
	 * Открываем добавление контакта с заметкой черного списка.
	 * @param prefs 
	 */
	private int addNumberWithBlNote(PrefsContext prefs, String selectedSender) {
		
		// This is the fallback when direct adding failed: the user finishes the contact in the
		// editor, with the black-list note prefilled.
		return Add2List.openContactInsert(prefs,selectedSender, 
				prefs.prefs.getString(
					"pref_blText", prefs.context.getResources().getText
					(R.string.pref_bl_default).toString()));
	}

	
	/**
	 * Открываем добавление контакта без заметки.
	 * @param prefs 
	 */
	private int addNumberNoNote(PrefsContext prefs, String selectedSender) {
		return Add2List.openContactInsert(prefs, selectedSender, null);
	}
	



	private static void enableListFilter(PrefsContext prefs, String listToRefresh) {

	  		// The flag is written and a toast shown only when the filter was off. If it is already
	  		// on, nothing happens.
	  		if (!prefs.prefs.getBoolean(listToRefresh, false)) {
		  		SharedPreferences.Editor ed = prefs.prefs.edit();
		        ed.putBoolean(listToRefresh, true);
		        ed.commit();
				CharSequence text;
		        // Any key other than pref_use_white_list gets the black-list message.
		        if (listToRefresh.equals(
		        		"pref_use_white_list")) {
		        	text = prefs.context.getResources().getText(R.string.wlEnabled);
		        } else {
		        	text = prefs.context.getResources().getText(R.string.blEnabled);
		        }
				Toast.makeText(prefs.context, text,	Toast.LENGTH_LONG).show();
	  		}
	}

	
	@Override
	protected void onItemResult(int requestCode, Intent data) {
	}



	@Override
	protected int startAction(final Bundle extras) {
		
		// 1 means added directly; 2 means the contact editor was opened instead.
		int ret = 1;
		boolean wasAdded;
		final String sender = extras.getString("Sender");
		String listToRefresh;

		
		// Если в белый список.
		if (extras.getString("ListType").equals("white")) {
			// Добавляем контакт в белый список.
			wasAdded = Add2List.addToWhiteList(
					new PrefsContext(this), sender);
			if (!wasAdded) {
				ret = addNumberNoNote(context, sender);
			}
			listToRefresh = "pref_use_white_list";
		} else {
			// Добавляем контакт в черный список.
			wasAdded = Add2List.addToBlackList(new PrefsContext(this), 
					sender);

			if (!wasAdded) {
				ret = addNumberWithBlNote(context, sender);
			}
			listToRefresh = "pref_use_black_list";
		}
		
		// The filter is switched on even when only the editor was opened and the contact may never
		// be saved.
		enableListFilter(context, listToRefresh);
		return ret;
	}


	@Override
	protected String getDialogTitle() {
		return null;
	}


	@Override
	protected String getDialogMessage() {
		return null;
	}
}
