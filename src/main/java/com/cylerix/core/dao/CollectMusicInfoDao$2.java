/*
 * Deferred raw statement: call() runs the preset SQL on the dao's writable database and always
 * returns 0.
 */
package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class CollectMusicInfoDao$2 implements Callable<Integer> {
    public CollectMusicInfoDao dao;
    public String sql;
    @Override
    public Integer call() throws Exception {
        dao.getWritableDb().execSQL(sql);
        return 0;
    }
}
