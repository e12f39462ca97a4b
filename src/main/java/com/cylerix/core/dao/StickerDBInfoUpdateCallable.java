/*
 * Runs SQLiteDatabase.update on the sticker table from public fields set before call, returning
 * how many rows changed; a null whereClause updates every row.
 */
package com.cylerix.core.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

public class StickerDBInfoUpdateCallable implements Callable<Integer> {
    public ContentValues values;
    public String whereClause;
    public String[] whereArgs;
    public StickerDBInfoDao dao;

    @Override
    public Integer call() throws Exception {
        // The table name comes from the DAO's greenDAO config, not from the static TABLENAME
        // field.
        String table = dao.getTablename();
        SQLiteDatabase database = dao.getWritableDb();
        int update = database.update(table, values, whereClause, whereArgs);
        return update;
    }
}
