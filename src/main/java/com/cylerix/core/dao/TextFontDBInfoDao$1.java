/*
 * Runs an SQLite row update on the DAO's table through its raw Android database and returns the
 * number of rows changed. All four public fields must be set before call() runs.
 */
package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class TextFontDBInfoDao$1 implements Callable<Integer> {
    public String whereClause;

    public String[] whereArgs;

    public ContentValues values;

    public TextFontDBInfoDao dao;

    @Override
    public Integer call() throws Exception {
        String tableName = dao.getTablename();
        return dao.getWritableDb().update(tableName, values, whereClause, whereArgs);
    }
}
