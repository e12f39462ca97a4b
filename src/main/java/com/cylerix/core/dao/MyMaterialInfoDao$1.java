/*
 * Runs an SQLite UPDATE as a Callable. The caller sets values, whereClause, whereArgs and dao
 * first. call() then applies them to the DAO's table and returns how many rows changed.
 */
package com.cylerix.core.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

public class MyMaterialInfoDao$1 implements Callable<Integer> {
    public ContentValues values;
    public String whereClause;
    public String[] whereArgs;
    public MyMaterialInfoDao dao;

    @Override
    public Integer call() throws Exception {
        String tableName = this.dao.getTablename();
        SQLiteDatabase db = this.dao.getWritableDb();
        int affectedRows = db.update(tableName, this.values, this.whereClause, this.whereArgs);
        return affectedRows;
    }
}
