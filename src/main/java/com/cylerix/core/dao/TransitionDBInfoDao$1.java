/*
 * Callable that runs an UPDATE on the DAO's table, setting values on rows matched by whereClause
 * and whereArgs, and returns how many rows changed; all four fields must be assigned before
 * call().
 */
package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class TransitionDBInfoDao$1 implements Callable<Integer> {
    public ContentValues values;
    public String whereClause;
    public String[] whereArgs;
    public TransitionDBInfoDao dao;

    @Override
    public Integer call() throws Exception {
        String tableName = this.dao.getTablename();
        return Integer.valueOf(this.dao.getWritableDb().update(tableName, this.values, this.whereClause, this.whereArgs));
    }
}
