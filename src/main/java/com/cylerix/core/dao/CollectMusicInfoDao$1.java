/*
 * Deferred update: call() runs SQLiteDatabase.update on the dao's current table using the preset
 * values, where clause and arguments, and returns the number of rows changed.
 */
package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class CollectMusicInfoDao$1 implements Callable<Integer> {
    public CollectMusicInfoDao dao;
    public ContentValues values;
    public String whereClause;
    public String[] whereArgs;
    @Override
    public Integer call() throws Exception {
        String tableName = dao.getTablename();
        return dao.getWritableDb().update(tableName, values, whereClause, whereArgs);
    }
}
