package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

/**
 * Applies a ContentValues update to the DAO's table through its raw writable database and returns
 * the affected row count; dao must be set first.
 */
public class BackGroundDBInfoDao$1 implements Callable<Integer> {
	public ContentValues values;
	public String whereClause;
	public String[] whereArgs;
	public BackGroundDBInfoDao dao;
	@Override
	public Integer call() throws Exception {
		String tableName = dao.getTablename();
		return dao.getWritableDb().update(tableName,values,whereClause,whereArgs);
	}
}
