/*
 * Runs an SQL update on the music DAO's table, using the values, where clause and arguments held
 * in its public fields; all of these must be set before call runs.
 */
package com.cylerix.core.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

public class DownLoadMusicInfoDao$1 implements Callable<Integer> {
    @Override
    public Integer call() throws Exception {
        String tableName = dao.getTablename();
        SQLiteDatabase database = dao.getWritableDb();
        // Returns the number of rows the update changed.
        return database.update(tableName, values, whereClause, whereArgs);
    }

    public DownLoadMusicInfoDao dao;
    public String whereClause;
    public String[] whereArgs;
    public ContentValues values;
}
