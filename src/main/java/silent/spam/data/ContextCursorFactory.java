/*
 * Gives SQLite a cursor factory that builds each query's cursor as a StatCursor and hands it the
 * Context stored at construction.
 */
package silent.spam.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class ContextCursorFactory implements SQLiteDatabase.CursorFactory {

    /**
     * Held for the factory's lifetime and passed to every cursor it creates.
     */
    private final Context context;
    
    public ContextCursorFactory(Context context) {
        this.context = context;
    }
    
    @Override
    public Cursor newCursor(SQLiteDatabase db,
            SQLiteCursorDriver masterQuery, String editTable,
            SQLiteQuery query) {
        return new StatCursor(db, masterQuery, editTable, query, context);
    }

}
