/*
 * When called, updates rows of the DAO's table using the set values and where clause, and returns
 * the number of rows changed.
 */
package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class UpdateCallable implements Callable<Integer> {

	public String   whereClause;
	public String[] whereArgs;
	public ContentValues values;
	public AccountInfoDao dao;

	@Override
	public Integer call() throws Exception {

		String tbl = dao.getTablename();
		return dao.getWritableDb().update(tbl, values, whereClause, whereArgs);
	}

}
