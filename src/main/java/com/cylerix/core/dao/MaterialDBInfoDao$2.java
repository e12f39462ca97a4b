package com.cylerix.core.dao;

import java.util.concurrent.Callable;

/** Runs a raw SQL statement on the DAO's underlying database. */
public class MaterialDBInfoDao$2 implements Callable<Integer> {
    public String sql;

    public MaterialDBInfoDao dao;


    @Override
    public Integer call() throws Exception {
        // Set sql and dao before call(). Always returns 0, because execSQL reports no row count.
        dao.getWritableDb().execSQL(sql);
        return 0;
    }

}
