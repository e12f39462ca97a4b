/*
 * Opens the SampleStudio.db SQLite database at schema version 8. Table creation and migrations are
 * handed to DraftStore's static schema methods.
 */
package draft.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DraftDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "SampleStudio.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade with the old and new versions on
     * the next open.
     */
    private static final int DB_VERSION = 8;

    public DraftDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DraftStore.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // 3 -> 4, recreate the draft table
        if (oldVersion <= 3 && newVersion >= 4) {
            DraftStore.createTable(db);
        }
        // 7 -> 8, add Type Column
        if (oldVersion <= 7 && newVersion >= 8) {
            DraftStore.addTypeColumn(db);
        }
    }
}
