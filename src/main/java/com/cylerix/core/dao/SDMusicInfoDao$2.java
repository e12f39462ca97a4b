/*
 * Executes the sql string on the DAO's writable database when called, and returns 0 because
 * execSQL gives no row count.
 */
package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class SDMusicInfoDao$2 implements Callable<Integer> {
    public String sql;
    public SDMusicInfoDao dao;

    @Override
    public Integer call() throws Exception {
        this.dao.getWritableDb().execSQL(this.sql);
        return 0;
    }
}
