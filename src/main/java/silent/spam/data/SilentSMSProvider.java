/*
 * Serves the app's SQLite database, reached through SpamDbHelper, as a content provider under the
 * authority silent.spam. A static UriMatcher turns each URI into a type code. messages can be
 * read, inserted, updated by id and deleted; monthstat can be read and updated; monthintervals,
 * allstat and pdus can only be read. Each table has a collection form and, except pdus, a
 * single-row form by numeric id. Each operation switches on the code and rejects other URIs with
 * IllegalArgumentException. Writes notify observers of the URI used, and query cursors are
 * registered on their URI.
 */
package silent.spam.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class SilentSMSProvider extends ContentProvider {

    /**
     * '#' entries match one numeric path segment, which the id cases read back with
     * getPathSegments().get(1).
     */
    private static final UriMatcher uriMatcher;

    private static final int SMS_STAT_TYPE = 1;
    private static final int SMS_STAT_ID_TYPE = 2;
    private static final int SMS_MONTHINTERVALS_TYPE = 6;
    private static final int SMS_MONTHINTERVALS_ID_TYPE = 7;
    private static final int SMS_ALLSTAT_ID_TYPE = 8;
    private static final int SMS_ALL_STAT_TYPE = 9;
    private static final int SMS_TYPE = 10;
    private static final int SMS_ID_TYPE = 11;
    private static final int PDUS_TYPE = 12;

    /**
     * Projection maps for SQLiteQueryBuilder, each mapping the column names a caller may request
     * to themselves.
     */
    private static HashMap monthStatColumns;
    private static HashMap allStatColumns;
    private static HashMap monthIntervalColumns;
    private static HashMap pdusColumns;
    private static HashMap messageColumns;
    static {

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("silent.spam", "monthstat", SMS_STAT_TYPE);
        uriMatcher.addURI("silent.spam", "monthintervals", SMS_MONTHINTERVALS_TYPE);
        uriMatcher.addURI("silent.spam", "messages", SMS_TYPE);
        uriMatcher.addURI("silent.spam", "pdus", PDUS_TYPE);
        uriMatcher.addURI("silent.spam", "allstat", SMS_ALL_STAT_TYPE);
        uriMatcher.addURI("silent.spam", "monthstat/#", SMS_STAT_ID_TYPE);
        uriMatcher.addURI("silent.spam", "allstat/#", SMS_ALLSTAT_ID_TYPE);
        uriMatcher.addURI("silent.spam", "monthintervals/#", SMS_MONTHINTERVALS_ID_TYPE);
        uriMatcher.addURI("silent.spam", "messages/#", SMS_ID_TYPE);

        monthStatColumns = new HashMap();
        monthStatColumns.put("month", "month");
        monthStatColumns.put("sender", "sender");
        monthStatColumns.put("_id", "_id");
        monthStatColumns.put("cnt", "cnt");
        monthStatColumns.put("dt", "dt");

        allStatColumns = new HashMap();
        allStatColumns.put("sender", "sender");
        allStatColumns.put("_id", "_id");
        allStatColumns.put("cnt", "cnt");
        allStatColumns.put("dt", "dt");
        
        monthIntervalColumns = new HashMap();
        monthIntervalColumns.put("month", "month");
        monthIntervalColumns.put("smonth", "smonth");
        monthIntervalColumns.put("dt", "dt");
        monthIntervalColumns.put("_id", "_id");

        pdusColumns = new HashMap();

        messageColumns = new HashMap();
        messageColumns.put("_id", "_id");
        messageColumns.put("body", "body");
        messageColumns.put("dt", "dt");
        messageColumns.put("sender", "sender");
        messageColumns.put("sms_id", "sms_id");
        messageColumns.put("processed", "processed");
        messageColumns.put("reason", "reason");
    }

    /**
     * Created in onCreate and asked for a readable or writable database on each call.
     */
    private SpamDbHelper dbHelper;

    /**
     * Only messages rows can be deleted. For messages/# the id is ANDed with any caller where:
     * messages/5 with where processed=1 deletes under "_id=5 AND (processed=1)". The stat
     * collections throw with their own message, and every other unmatched URI, including
     * monthintervals/#, allstat/# and pdus, throws Unknown URI.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
        case SMS_TYPE:
            count = db.delete("messages", where, whereArgs);
            break;
        case SMS_ID_TYPE:
            String segment = uri.getPathSegments().get(1);
            count = db.delete("messages", "_id=" + segment
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case SMS_STAT_TYPE:
            throw new IllegalArgumentException("Cannot delete from URI " + uri);
        case SMS_STAT_ID_TYPE:
            throw new IllegalArgumentException("Cannot delete from URI " + uri);
        case SMS_MONTHINTERVALS_TYPE:
            throw new IllegalArgumentException("Cannot delete from URI " + uri);
        case SMS_ALL_STAT_TYPE:
            throw new IllegalArgumentException("Cannot delete from URI " + uri);

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Runs only after a delete went through, since every other branch has thrown.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Gives dir types for collections and item types for /# URIs. pdus has no type and throws.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case SMS_TYPE:
                return "vnd.android.cursor.dir/vnd.silent.spam.messages";

            case SMS_ID_TYPE:
                return "vnd.android.cursor.item/vnd.silent.spam.messages";
            case SMS_STAT_TYPE:
                return "vnd.android.cursor.dir/vnd.silent.spam.monthstat";
            case SMS_STAT_ID_TYPE:
                return "vnd.android.cursor.item/vnd.silent.spam.monthstat";
            case SMS_MONTHINTERVALS_TYPE:
                return "vnd.android.cursor.dir/vnd.silent.spam.monthintervals";
            case SMS_MONTHINTERVALS_ID_TYPE:
                return "vnd.android.cursor.item/vnd.silent.spam.monthintervals";
            case SMS_ALL_STAT_TYPE:
                return "vnd.android.cursor.dir/vnd.silent.spam.allstat";
            case SMS_ALLSTAT_ID_TYPE:
                return "vnd.android.cursor.item/vnd.silent.spam.allstat";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Only the messages collection takes inserts. The three stat collections get a specific
     * message, and all other URIs get Unknown URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (uriMatcher.match(uri) == SMS_MONTHINTERVALS_TYPE) {
            throw new IllegalArgumentException("Cannot insert into URI " + uri);
        } else if (uriMatcher.match(uri) == SMS_ALL_STAT_TYPE) {
            throw new IllegalArgumentException("Cannot insert into URI " + uri);
        } else if (uriMatcher.match(uri) == SMS_STAT_TYPE) {
            throw new IllegalArgumentException("Cannot insert into URI " + uri);
        } else if (uriMatcher.match(uri) != SMS_TYPE) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (initialValues == null)
            throw new IllegalArgumentException("Cannot insert null into URI " + uri);
        
        ContentValues values = new ContentValues(initialValues);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // sender is the null-column hack, which lets an empty ContentValues still insert a row.
        // insert returns -1 on failure, which falls through to the SQLException below.
        long rowId = db.insert("messages", "sender", values);
        if (rowId > 0) {
            // The returned URI ends with the new id, which Mes.insertIntoOurBase parses into
            // rowId.
            Uri mesUri = ContentUris.withAppendedId(MessagesColumns.messagesUri, rowId);
            getContext().getContentResolver().notifyChange(mesUri, null);
            return mesUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database itself is requested per operation.
        dbHelper = new SpamDbHelper(this.getContext());
        return true;
    }

    /**
     * Picks the table and projection map for each URI. For /# URIs, appendWhere adds the id test,
     * which SQLiteQueryBuilder ANDs with the caller's selection. A non-empty sortOrder from the
     * caller replaces the defaults below.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        int type = uriMatcher.match(uri);
        
        switch (type) {
        case PDUS_TYPE:
            qb.setTables("pdus");
            qb.setProjectionMap(pdusColumns);
            break;

        case SMS_STAT_TYPE:
            qb.setTables("monthstat");
            qb.setProjectionMap(monthStatColumns);
            break;
        case SMS_STAT_ID_TYPE:
            qb.setTables("monthstat");
            qb.setProjectionMap(monthStatColumns);
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
        case SMS_MONTHINTERVALS_TYPE:
            qb.setTables("monthintervals");
            qb.setProjectionMap(monthIntervalColumns);
            break;
        case SMS_MONTHINTERVALS_ID_TYPE:
            qb.setTables("monthintervals");
            qb.setProjectionMap(monthIntervalColumns);
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
        case SMS_ALL_STAT_TYPE:
            qb.setTables("allstat");
            qb.setProjectionMap(allStatColumns);
            break;
        case SMS_ALLSTAT_ID_TYPE:
            qb.setTables("allstat");
            qb.setProjectionMap(allStatColumns);
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
        case SMS_TYPE:
            qb.setTables("messages");
            qb.setProjectionMap(messageColumns);
            break;
        case SMS_ID_TYPE:
            qb.setTables("messages");
            qb.setProjectionMap(messageColumns);
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
        	// Defaults: monthstat by month then dt descending, allstat rows by dt descending,
        	// messages by _id ascending, and all others by MONTH DESC.
        	if (type == SMS_STAT_TYPE)
        		orderBy = "MONTH DESC, DT DESC";
        	else if (type == SMS_ALL_STAT_TYPE || type == SMS_ALLSTAT_ID_TYPE)
        		orderBy = "dt DESC";
            else if (type == SMS_TYPE || type == SMS_ID_TYPE)
            	orderBy = "_id";
        	else 
         		orderBy = "MONTH DESC";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // No GROUP BY or HAVING is passed, so rows come back as stored in the chosen table.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Registers the cursor for changes to this URI, so the notifyChange calls in insert,
        // update and delete reach cursors opened on that URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * monthstat rows can be updated by collection or by id, and single messages rows by id. The id
     * forms AND the id with any caller where, as in delete. The messages collection is not matched
     * here and throws Unknown URI, and Mes.markProcessed addresses rows by id.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
        case SMS_STAT_ID_TYPE:
            String segment = uri.getPathSegments().get(1);
            count = db.update("monthstat", values, "_id=" + segment
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case SMS_STAT_TYPE:
            count = db.update("monthstat", values, where, whereArgs);
            break;
        case SMS_MONTHINTERVALS_TYPE:
            throw new IllegalArgumentException("Cannot update in URI " + uri);
        case SMS_ID_TYPE:
            count = db.update("messages", values, "_id=" + uri.getPathSegments().get(1)
                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case SMS_ALL_STAT_TYPE:
            throw new IllegalArgumentException("Cannot update in URI " + uri);

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Runs only when one of the update branches succeeded, so rejected URIs notify no one.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
