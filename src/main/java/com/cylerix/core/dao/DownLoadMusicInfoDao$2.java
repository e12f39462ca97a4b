/*
 * Executes the SQL string in its public field on the music DAO's writable database; call always
 * returns 0.
 */
package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class DownLoadMusicInfoDao$2 implements Callable<Integer> {
    @Override
    public Integer call() throws Exception {
        dao.getWritableDb().execSQL(sql);
        return 0;
    }
    public DownLoadMusicInfoDao dao;
    public String sql;
}
