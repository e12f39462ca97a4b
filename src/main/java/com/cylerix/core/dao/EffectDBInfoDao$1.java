/*
 * Runs an update on the DAO's table, named by the base class's getTablename, when called. dao,
 * contentValues, whereClause and whereArgs must be set first, and the result is the affected row
 * count from SQLiteDatabase.update.
 */
package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class EffectDBInfoDao$1 implements Callable<Integer> {
    public ContentValues contentValues;
    public String[] whereArgs;
    public String whereClause;
    public EffectDBInfoDao dao;

    @Override
    public Integer call() throws Exception {
        String tableName = this.dao.getTablename();
        return Integer.valueOf(this.dao.getWritableDb().update(tableName, this.contentValues, this.whereClause, this.whereArgs));
    }
}
