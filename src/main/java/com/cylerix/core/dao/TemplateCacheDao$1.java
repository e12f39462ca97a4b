/*
 * Runs a SQL UPDATE on the table named by the DAO, using the stored values, where clause and
 * arguments, and returns the number of rows changed.
 */
package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class TemplateCacheDao$1 implements Callable<Integer> {

    public TemplateCacheDao dao;
    public ContentValues values;
    public String whereClause;
    public String[] whereArgs;

    @Override
    public Integer call() throws Exception {
        String table_name = dao.getTablename();
        return dao.getWritableDb().update(table_name, values, whereClause, whereArgs);
    }
}
