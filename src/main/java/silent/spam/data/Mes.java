/*
 * Models one SMS as it moves between the phone's SMS provider and this app's own messages table,
 * and performs those moves. Inbox rows are reached through SmsUri and SmsInboxUri, our rows
 * through MessagesColumns.messagesUri, and smsId and rowId hold the id on each side. processMes
 * swaps an incoming message's inbox row for a marked copy and records it in our table. processById
 * does the same for a row already stored, and saveMes puts a stored message back in the inbox and
 * drops its row from our table. When a later write throws, saveMes, processMes and the marking
 * path of processById undo their earlier inbox writes and rethrow.
 */
package silent.spam.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

import silent.spam.PrefsContext;
import silent.spam.R;
import silent.spam.filter.SpamFilter;

public class Mes implements Parcelable,Cloneable {

	/**
	 * Keyed by SpamFilter constants. writeToParcel does not carry it, and copy leaves the original
	 * and the clone sharing one map.
	 */
	public Map reasonCounts = new EnumMap(SpamFilter.class);
	/**
	 * Holds filter codes, each followed by '|', after a leading '|'. appendReason adds to it and
	 * takeReasons reads and resets it, so codes A and B give "|A|B|".
	 */
	String reasonList = "|";
	
    /**
     * Id of the matching row in the phone's SMS provider. Null or 0 means none is known, and
     * insertIntoAndroid overwrites it with the new row's id.
     */
    public Long smsId;
    /**
     * Holds seconds, not millis: getDateMillis multiplies by 1000, and loadMesById divides the
     * provider's millis.
     */
    public Long dateSeconds;
    public String address;
    public String body;
    public String reason;
    /**
     * Id in our messages table, set by insertIntoOurBase or loadFromOurBase.
     */
    public Long rowId;
    public int read;
    public int seen;
    /**
     * Is 0 while the message waits in our table and is set to 1 once it has been handled by
     * processMes or markProcessed.
     */
    public int processed;
    /**
     * Stays -1 until setContactId is called. It is not carried through a Parcel.
     */
    private long contactId = -1;
    public int spam;
    
    /**
     * Truncates toward zero, so 1999 ms gives 1 s.
     */
    public static long millisToSeconds(long x) {
        return x/1000L;
    }

    @SuppressLint("NewApi")
	public Mes(Bundle bundle) {
        // Expects SMS-received extras whose "pdus" array holds one byte[] per part and has at
        // least one entry. The address comes from the first part; the bodies are joined in array
        // order. dateSeconds is the time of receipt, as the inbox row that the phone writes.
        Object [] pdusObj = (Object[]) bundle.get("pdus");
        SmsMessage message = SmsMessage.createFromPdu((byte[])pdusObj[0]); 
        address = message.getOriginatingAddress();
        body = "";
        for (Object pdus : pdusObj) {
        	String s = SmsMessage.createFromPdu((byte[])pdus).getMessageBody();
        	body += s;
        }
        processed = 0;
        dateSeconds = millisToSeconds(System.currentTimeMillis());
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. A Long that was written as 0
     * comes back as null.
     */
    private Mes(Parcel p) {
    	long v = p.readLong();
    	if (v!=0)
    		smsId = v;
    	v = p.readLong();
    	if (v!=0)
    		dateSeconds = v;
    	address = p.readString();
    	body = p.readString();
    	reason = p.readString();
    	v = p.readLong();
    	if (v!=0)
    		rowId = v; 
    	processed = p.readInt();
    	read = p.readInt();
    	seen = p.readInt();
    	spam = p.readInt();
    	reasonList = p.readString();
    }
    
    public Mes() {
    }

    /**
     * Builds the body used by mark type "3": sender "123" and body "hi" give "123:\nhi".
     */
    public static String prefixWithSender(String sender, String messageBody) {
        return sender + ":\n" + messageBody;
    }

    /**
     * Reads pref_markText and falls back to the bundled default string when it is unset.
     */
    public static String getMarkText(PrefsContext pc) {
        String markText = pc.prefs.getString("pref_markText", pc.context.getResources().getText(R.string.pref_markText_default).toString());
        return markText;
    }
    
    /**
     * Builds the body used by mark type "2": mark text "M" and body "hi" give "M:\nhi".
     */
    public static String prefixMarkText(PrefsContext pc, String messageBody) {
        return getMarkText(pc) + ":\n" + messageBody;
    }
    
    /**
     * Returns null without querying when smsId is null or not positive, and null when the provider
     * has no such row. Only the id, time, address, body, read and seen are filled; reason, rowId
     * and processed stay unset.
     */
    public static Mes loadMesById(PrefsContext pc, Long smsId) {
        Cursor cs = null;
        Mes mes = null;
        if (smsId != null && smsId > 0) {
            cs = pc.context.getContentResolver().query(ContentUris.withAppendedId(SmsUri.smsUri, smsId), new String[] { "_id", "address", "date", "body", "read", "seen" }, null, null, "date DESC");
            if (cs != null && cs.moveToFirst()) {
                mes = new Mes();
                mes.smsId  = smsId;
                mes.dateSeconds = millisToSeconds(cs.getLong(cs.getColumnIndex("date")));
                mes.address = cs.getString(cs.getColumnIndex("address"));
                mes.body = cs.getString(cs.getColumnIndex("body"));
                mes.read = cs.getInt(cs.getColumnIndex("read"));
                mes.seen = cs.getInt(cs.getColumnIndex("seen"));
            }

            if (cs != null)
                cs.close();
        }
        return mes;
    }
    /**
     * Finds inbox rows with exactly this address and body whose date lies within 10 seconds of
     * dateMillis, nearest first. It returns the first one that no row in our table already points
     * to through sms_id. With dateMillis 50000, rows at 45000 and 58000 both qualify, and 45000 is
     * tried first. Single quotes are doubled to fit inside the SQL literals.
     */
    private static Mes findDuplicate(PrefsContext pc, String address, String body, long dateMillis) {
        Mes mes = null;
        ContentResolver cr = pc.context.getContentResolver();

        // The same expression serves as the filter and as the sort key, so the closest match comes
        // first.
        String interval = "abs(date-" + dateMillis + ")";
        String selection = "address='" + address.replace("'", "''") + "' and body='" + body.replace("'", "''") + "' and " + interval + "<10000";

        Cursor cs = cr.query(SmsInboxUri.smsInboxUri, new String[] {"_id"}, selection, null, interval);
 
        if (cs != null && cs.moveToFirst()) {
            do {
            	long id = cs.getLong(cs.getColumnIndex("_id"));
                // Skips inbox rows already claimed by one of our rows, so two identical messages
                // map to two different inbox rows.
                if (loadBySmsId(pc, id) == null) {
                    
                    mes = loadMesById (pc, id);
                    break;
                }
            } while (cs.moveToNext());              
        }
        if (cs != null)
            cs.close();
        
        return mes;
    }

    /**
     * Ищет SMS в Android, соответствующее сообщению в исходном или помеченном виде.
     */
    public static Mes findExisting(PrefsContext pc, Mes mes) {
    	
        // First tries mes.smsId and returns that inbox row if it holds the message in plain form,
        // type-2 form or type-3 form, the forms copyWithMark produces. Otherwise it searches by
        // time in the same three forms and copies any hit's id into mes.smsId. It returns the
        // inbox message, or null when nothing matches.
        Mes mesPrev = null;
        if (mes.smsId > 0) { 
            mesPrev = loadMesById(pc, mes.smsId);
        }
        if (mesPrev != null) {          	
        	if (mes.address.equals(mesPrev.address) && mes.body.equals(mesPrev.body) ||
        		mes.address.equals(mesPrev.address) && prefixMarkText(pc, mes.body).equals(mesPrev.body) ||
        		getMarkText(pc).equals(mesPrev.address) && prefixWithSender(mes.address, mes.body).equals(mesPrev.body))
                return mesPrev;
            // Drops an id that points at some other message, so the searches below decide
            // mes.smsId.
            mes.smsId = 0L;
        } mesPrev = findDuplicate(pc, mes.address, mes.body, mes.getDateMillis());
        if (mesPrev != null)
            mes.smsId = mesPrev.smsId;
        else {
            mesPrev = findDuplicate(pc, getMarkText(pc), prefixWithSender(mes.address, mes.body), mes.getDateMillis());
            if (mesPrev != null)
                mes.smsId = mesPrev.smsId;
            else {
                mesPrev = findDuplicate(pc, mes.address, prefixMarkText(pc, mes.body), mes.getDateMillis());
                if (mesPrev != null)
                    mes.smsId = mesPrev.smsId;
            }
            
        }

        return mesPrev;
    }
    
    /**
     * Удаляет найденное и вновь вставляет.
     */
    public static void storeByRowId(PrefsContext pc, long rowId) {
        // loadFromOurBase does not set read and seen, so the inbox copy is written with both at 0.
        Mes mes = loadFromOurBase(pc, rowId);
        saveMes(pc, mes);
    }
    
    /**
     * Writes processed and sms_id to one row, and a null smsId clears the link. The id is given
     * both in the URI and in the where clause, which the provider ANDs together.
     */
    private static void markProcessed(PrefsContext pc, Long rowId, int processedAndroid, Long smsId) {
        ContentValues values = new ContentValues();
        values.put("processed", processedAndroid);
        values.put("sms_id", smsId);
        Uri uri = ContentUris.withAppendedId(MessagesColumns.messagesUri, rowId);
        pc.context.getContentResolver().update(uri, values, "_id=" + rowId, null);
    }

    /**
     * Ищет в нашей базе строку с sms_id = smsId и загружает её через loadFromOurBase.
     */
    public static Mes loadBySmsId(PrefsContext pc, long smsId) {
        
        // If several rows share the sms_id, only the first returned is loaded.
        Mes mes = null;
        
        Uri uri = MessagesColumns.messagesUri;
        String[] projection = new String[] { "_id" };
        String selection = "sms_id=" + smsId;
        String[] selectionArgs = {};
        String orderBy = null;
        Cursor cs = pc.context.getContentResolver().query(uri, projection, selection, selectionArgs, orderBy);
        if (cs != null && cs.moveToFirst()) {
        	Long rowId = cs.getLong(cs.getColumnIndex("_id"));
            mes = loadFromOurBase(pc, rowId);
        }
        if (cs != null)
            cs.close();
        return mes;
    }
    
    /**
     * Refuses a null or non-positive rowId by throwing. That exception, like any from the delete,
     * leaves through rethrow without a throws clause.
     */
    public static void deleteFromOurBase(PrefsContext pc, Long rowId) {
        try {
            if (rowId == null || rowId <= 0)
                throw new Exception("deleteSmsFromOurBase " + rowId);
            
            ContentResolver cr = pc.context.getContentResolver();
            cr.delete(Uri.withAppendedPath(MessagesColumns.messagesUri, rowId.toString()), null, null);
        }
        catch (Exception e) {
            throw rethrow(e);
        }
    }
    
    /**
     * Replaces the inbox copy found by findExisting with mes as it stands: existing's row is
     * deleted and mes is inserted under a new smsId. It then removes mes's row from our table. If
     * that removal throws, the inbox is restored: the new row is deleted and, when something was
     * replaced, existing is inserted again under a new id.
     */
    public static void saveMes(PrefsContext pc, Mes mes) {
    	int insertedAndroid = 0;
    	
        Mes existing = findExisting(pc, mes);
    	if (existing != null) {
    		deleteFromAndroid(pc, existing.smsId);
    		insertIntoAndroid(pc, mes);
    		insertedAndroid = 1;
    	} else {
    		insertIntoAndroid(pc, mes);
    		insertedAndroid = 2;
    	}
        try {            
            deleteFromOurBase(pc, mes.rowId);
        }
        catch(Exception e) {
            // 1 means an inbox row was replaced, and 2 means one was only added.
            if (insertedAndroid == 1) {
            	deleteFromAndroid(pc, mes.smsId);
            	insertIntoAndroid(pc, existing);
            } else {
                deleteFromAndroid(pc, mes.smsId);
            }
            throw e;
        }
    }
    
    /**
     * Считает необработанные записи в нашей базе.
     */
    public static int countUnprocessed(PrefsContext pc) {
    	Uri uri = MessagesColumns.messagesUri;
    	String[] projection = new String[] { "_id" };
    	String selection = "processed=0";
    	String[] selectionArgs = {};
    	String orderBy = null;
    	Cursor cs = pc.context.getContentResolver().query(uri, projection, selection, selectionArgs, orderBy);
    	int oldMessageCount = 0;
    	if (cs != null)
    		oldMessageCount = cs.getCount();

    	if (cs != null)
    		cs.close();
    	return oldMessageCount;
    }
    
    /**
     * Refuses a null or non-positive smsId in the same way as deleteFromOurBase, so it never
     * deletes the whole provider URI.
     */
    public static void deleteFromAndroid(PrefsContext pc, Long smsId) {
        try {
            if (smsId == null || smsId <= 0)
                throw new Exception("deleteSmsFromAndro " + smsId);
            pc.context.getContentResolver().delete(ContentUris.withAppendedId(SmsUri.smsUri, smsId), null, null);
        }
        catch (Exception e) {
            throw rethrow(e);
        }
    }
    
    /**
     * Leaves dt out when dateSeconds is null. The new row's id, parsed from the returned URI, goes
     * into mes.rowId, which later deletes and updates use.
     */
    public static void insertIntoOurBase(PrefsContext pc, Mes mes) {
        ContentValues values = new ContentValues();
        values.put("body", mes.body);
        values.put("sender", mes.address);
        values.put("reason", mes.reason);
        values.put("processed", mes.processed);
        values.put("sms_id", mes.smsId);
        if (mes.dateSeconds != null)
	        values.put("dt", mes.dateSeconds);
        Uri uri = pc.context.getContentResolver().insert(MessagesColumns.messagesUri, values);
        mes.rowId = ContentUris.parseId(uri);
        
    }

    /**
     * Считаем все смс во входящих Android.
     */
    public static int countAndroidMessages(PrefsContext pc) {
        String ORDER_BY_DATE = "date DESC";

        Cursor cs = pc.context.getContentResolver().query(SmsInboxUri.smsInboxUri, new String[] { "_id" }, null, null, ORDER_BY_DATE);
        int smsCount = 0;
        if (cs != null) {
            smsCount = cs.getCount();
        }
        if (cs != null)
            cs.close();
        return smsCount;
    }
    
    /**
     * Returns null when the row does not exist. read and seen are not read here, so they stay 0.
     */
    public static Mes loadFromOurBase(PrefsContext pc, Long rowId) {
        Mes mes = null;
                
        Uri uri = ContentUris.withAppendedId(MessagesColumns.messagesUri, rowId);
        String[] projection = new String[] { "sender", "body", "dt", "sms_id", "reason", "processed" };
        String selection = null;
        String[] selectionArgs = {};
        String orderBy = null;
        Cursor cs = pc.context.getContentResolver().query(uri, projection, selection, selectionArgs, orderBy);
        if (cs != null && cs.moveToFirst()) {
            mes = new Mes();
            mes.rowId = rowId;
            mes.address = cs.getString(cs.getColumnIndex("sender"));
            mes.body = cs.getString(cs.getColumnIndex("body"));
            mes.reason = cs.getString(cs.getColumnIndex("reason"));
            mes.dateSeconds = cs.getLong(cs.getColumnIndex("dt"));
            mes.smsId = cs.getLong(cs.getColumnIndex("sms_id"));
            mes.processed = cs.getInt(cs.getColumnIndex("processed"));
        }
        if (cs != null)
            cs.close();
        return mes;
        
    }
    /**
     * Writes the date in millis and stores the new row's id in mes.smsId, so callers can later
     * delete exactly this row.
     */
    public static void insertIntoAndroid(PrefsContext pc, Mes mes)  {
        ContentValues values = new ContentValues();
        values.put("address", mes.address);
        values.put("body", mes.body);
        values.put("date", mes.getDateMillis());
        values.put("read", mes.read);
        values.put("seen", mes.seen);
        Uri uri = pc.context.getContentResolver().insert(SmsInboxUri.smsInboxUri, values);
        Log.i("silent.spam", uri.toString());
        mes.smsId = ContentUris.parseId(uri);
    }
    
    public static int countOurBase(PrefsContext pc) {
    	Uri uri = MessagesColumns.messagesUri;
    	String[] projection = new String[] { "_id" };
    	String selection = null;
    	String[] selectionArgs = {};
    	String orderBy = null;
    	Cursor cs = pc.context.getContentResolver().query(uri, projection, selection, selectionArgs, orderBy);
    	int oldMessageCount = 0;
    	if (cs != null)
    		oldMessageCount = cs.getCount();
    	
    	if (cs != null)
    		cs.close();
    	return oldMessageCount;
    }

    /**
     * Loads our row, replaces its inbox copy with a marked one, and marks the row processed with
     * the copy's id. insertedAndroid records what was done to the inbox (1 replaced, 2 added, 3
     * nothing), so the catch below can undo it if markProcessed throws.
     */
    public static void processById(PrefsContext pc, Long rowId) throws CloneNotSupportedException {
        Mes newMes = null;
        Mes mes = loadFromOurBase(pc, rowId);
        Mes existing = findExisting(pc, mes);
        int insertedAndroid = 3;
        // With pref_nodel off, the inbox copy, when there is one, is only deleted, and the row is
        // marked processed with no inbox copy. newMes stays null.
        if (pc.prefs.getBoolean("pref_nodel", true)) {
            // The copy is made before any delete, so a CloneNotSupportedException leaves the inbox
            // untouched.
            Mes mesMarked = mes.copyWithMark(pc);
        	if (existing != null) {
        		deleteFromAndroid(pc, existing.smsId);
        		newMes = mesMarked;
        		insertIntoAndroid(pc, mesMarked);
        		insertedAndroid = 1;
        	} else {
        		newMes = mesMarked;
        		insertIntoAndroid(pc, mesMarked);
        		insertedAndroid = 2;
        	}
        } else {
        	if (existing != null)
        		deleteFromAndroid(pc, existing.smsId);
        	markProcessed(pc, rowId, 1, null);
        }

        if (newMes != null) {        	
        	try {
        		markProcessed(pc, rowId, 1, newMes.smsId);
        	} catch(Exception e) {
        		if (insertedAndroid == 1 && existing != null) {
	                deleteFromAndroid(pc, newMes.smsId);
	                insertIntoAndroid(pc, existing);
        		} else if (insertedAndroid == 2) {
	                deleteFromAndroid(pc, newMes.smsId);            			
        		} else if (existing != null) {
    				insertIntoAndroid(pc, existing);    				
        		}
        		throw e;
        	}
        }
    }

	/**
	 * Заменяет SMS в Android помеченной копией и сохраняет сообщение в нашей базе.
	 */
	public static void processMes(PrefsContext pc, Mes mes) throws CloneNotSupportedException {
	    // mes must carry the smsId of its inbox row. The marked copy is inserted before the
	    // original is deleted, so the message is in the inbox between the two steps.
	    Mes mesMarked = mes.copyWithMark(pc);
	    insertIntoAndroid(pc, mesMarked);
	    try {
	        deleteFromAndroid(pc, mes.smsId);
	    }
	    catch (Exception e) {
	        // Removes the marked copy so the inbox holds only the original again.
	        deleteFromAndroid(pc, mesMarked.smsId);
	        throw e;
	    }
        // Our row must point at the marked copy, which is now the live inbox row, so it is
        // stored as processed.
        mes.smsId = mesMarked.smsId;
        mes.processed = 1;
        try {
            insertIntoOurBase(pc, mes);
        }
        catch(Exception e) {
        	// Restores the original in the inbox and gives mes a new smsId. mesMarked keeps its
        	// own id, so the delete after it removes the right row.
        	insertIntoAndroid(pc, mes);
            deleteFromAndroid(pc, mesMarked.smsId);
            throw e;
        }
	}

    /**
     * super.clone gives a shallow copy: the Strings and Longs are immutable, but reasonCounts is
     * one map for both objects.
     */
    protected Mes copy() throws CloneNotSupportedException {
        return (Mes) super.clone();
    }

	public void appendReason(SpamFilter spamFilter) {
		reasonList += spamFilter.getCode() + "|";
	}
	
	public Long getDateMillis() {
	    // 1234 seconds give 1234000 ms.
	    return dateSeconds*1000;
	}
	
	/**
	 * pref_markType picks the form. "2", the default, prefixes the mark text to the body; "3"
	 * makes the mark text the sender and prefixes the body with the real sender; any other value
	 * copies both unchanged. With mark text M, sender 123 and body hi, type 2 gives sender 123 and
	 * body "M:\nhi", and type 3 gives sender M and body "123:\nhi".
	 */
	public Mes copyWithMark(PrefsContext pc) throws CloneNotSupportedException {	    
        String markType = pc.prefs.getString("pref_markType", "2");
        Mes markedCopy = copy();
	    if (markType.equals("2")) {
	        markedCopy.body = prefixMarkText(pc, body);
	        markedCopy.address = address;
	    }
	    else if (markType.equals("3")){
	        markedCopy.body = prefixWithSender(address, body);
	        markedCopy.address = getMarkText(pc);	        
	    }
	    else {
	        markedCopy.body = body;
	        markedCopy.address = address;
	    }
	    
	    // Otherwise read and seen keep the values copied from this message.
	    if (pc.prefs.getBoolean("pref_markread", false)) {
            markedCopy.read = 1;
            markedCopy.seen = 1;
	    }
		return markedCopy;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	/**
	 * Returns what appendReason gathered and starts a new list, so a second call right after
	 * returns "|".
	 */
	public String takeReasons() {
		String s = reasonList;
		reasonList = "|";
		return s;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return copy();
	}

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	// Writes a null Long as 0 because writeLong takes a primitive. The Parcel constructor
    	// turns 0 back into null.
    	if (smsId == null)
    		dest.writeLong(0);
    	else
    		dest.writeLong(smsId);
    	if (dateSeconds == null)
    		dest.writeLong(0);
    	else
    		dest.writeLong(dateSeconds);
    	dest.writeString(address);
    	dest.writeString(body);
    	dest.writeString(reason);
    	if (rowId == null)
    		dest.writeLong(0);
    	else
    		dest.writeLong(rowId);
    	dest.writeInt(processed);
    	dest.writeInt(read);
    	dest.writeInt(seen);
    	dest.writeInt(spam);
    	dest.writeString(reasonList);
	}

    /**
     * Used by the Parcelable machinery to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new MesCreator();

    static class MesCreator implements Parcelable.Creator<Mes> {
        public Mes createFromParcel(Parcel p) {
            return new Mes(p);
        }

        public Mes[] newArray(int size) {
            return new Mes[size];
        }
    }

	public long getContactId() {
		return contactId;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased, so the cast checks nothing and the original exception is thrown unchanged.
		// The RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}
	
}
