/*
 * Executes one caller-supplied SQL string on the sticker DAO's raw database; set sql and dao
 * before call, which returns 0 whenever execSQL completes.
 */
package com.cylerix.core.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

public class StickerDBInfoExecSqlCallable implements Callable<Integer> {
    public String sql;
    public StickerDBInfoDao dao;

    @Override
    public Integer call() throws Exception {
        SQLiteDatabase database = dao.getWritableDb();
        database.execSQL(sql);
        return 0;
    }
}
