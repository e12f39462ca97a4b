/*
 * Runs sql on the DAO's writable database when called; the result is always 0, and any SQL error
 * is thrown from call.
 */
package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class DownLoadSoundInfoDao$2 implements Callable<Integer> {
    public String sql;
    public DownLoadSoundInfoDao dao;

    @Override
    public Integer call() throws Exception {
        this.dao.getWritableDb().execSQL(this.sql);
        return Integer.valueOf(0);
    }
}
