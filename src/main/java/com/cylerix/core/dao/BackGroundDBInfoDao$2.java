/*
 * Executes the SQL in sql on the DAO's writable database, then returns 0.
 */
package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class BackGroundDBInfoDao$2 implements Callable<Integer> {
	public String sql;
	public BackGroundDBInfoDao dao;
	@Override
	public Integer call() throws Exception {
		dao.getWritableDb().execSQL(sql);
		return  0;
	}
}
