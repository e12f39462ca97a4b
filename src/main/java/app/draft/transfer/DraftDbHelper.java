/*
 * Opens draft.db at schema version 8 through SQLiteOpenHelper. Creating and upgrading the schema
 * are both done by DraftTransfer's static table helpers.
 */
package app.draft.transfer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The old version's draft database, read once by DraftTransfer and then emptied.
 */
public class DraftDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "draft.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
     * next open.
     */
    private static final int DB_VERSION = 8;

    public DraftDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DraftTransfer.createDraftTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The two steps are checked separately, so an upgrade from version 3 to 8 runs both: it
        // creates the table, then adds the type column.
        if (oldVersion <= 3 && newVersion >= 4) {
            DraftTransfer.createDraftTable(db);
        }
        if (oldVersion <= 7 && newVersion >= 8) {
            DraftTransfer.addTypeColumn(db);
        }
    }
}
