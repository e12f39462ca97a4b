/*
 * Performs one UPDATE on the table named by the DAO's getTablename through its raw Android
 * SQLiteDatabase and returns the affected-row count. dao and values must be set before call;
 * leaving whereClause null updates all rows.
 */
package com.cylerix.core.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

/** Updates rows of the DAO's table directly on the underlying database. */
public class MaterialDBInfoDao$1 implements Callable<Integer> {

    public ContentValues values;
    public String whereClause;
    public String[] whereArgs;
    public MaterialDBInfoDao dao;

    @Override
    public Integer call() throws Exception {
        String tableName = dao.getTablename();
        SQLiteDatabase database = dao.getWritableDb();
        int result = database.update(tableName, values, whereClause, whereArgs);
        return result;
    }

}
