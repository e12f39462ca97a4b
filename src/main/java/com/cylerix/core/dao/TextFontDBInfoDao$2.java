/*
 * Executes the raw SQL string in sql on the DAO's writable database and always returns 0.
 */
package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class TextFontDBInfoDao$2 implements Callable<Integer> {
    public String sql;

    public TextFontDBInfoDao dao;

    @Override
    public Integer call() throws Exception {
        dao.getWritableDb().execSQL(sql);
        return 0;
    }
}
