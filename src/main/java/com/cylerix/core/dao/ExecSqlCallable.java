/*
 * When called, runs one raw SQL statement on the DAO's writable database and returns 0.
 */
package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class ExecSqlCallable implements Callable<Integer> {

	public String sql;
	public AccountInfoDao dao;

	@Override
	public Integer call() throws Exception {

		dao.getWritableDb().execSQL(sql);
		return 0;
	}

}
