/*
 * Runs the stored SQL on the DAO's writable database and always returns 0.
 */
package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class TemplateCacheDao$2 implements Callable<Integer> {

    public TemplateCacheDao dao;
    public String sql;

    @Override
    public Integer call() throws Exception {
        dao.getWritableDb().execSQL(sql);
        return 0;
    }
}
