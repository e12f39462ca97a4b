/*
 * Callable that runs the raw statement in sql on the DAO's writable database; it always returns 0,
 * not a row count.
 */
package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class TransitionDBInfoDao$2 implements Callable<Integer> {
    public String sql;
    public TransitionDBInfoDao dao;

    @Override
    public Integer call() throws Exception {
        this.dao.getWritableDb().execSQL(this.sql);
        return 0;
    }
}
