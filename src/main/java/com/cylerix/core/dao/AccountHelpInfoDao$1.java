/*
 * Applies a ContentValues update to the DAO's table through its raw writable database and returns
 * the number of rows changed; dao must be set before call(), and a null whereClause updates every
 * row.
 */
package com.cylerix.core.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

public class AccountHelpInfoDao$1 implements Callable<Integer> {
	public ContentValues values;
	public String whereClause;
	public String[] whereArgs;
	public AccountHelpInfoDao dao;
	@Override
	public Integer call() throws Exception {
		String tableName = dao.getTablename();
		SQLiteDatabase subDb = dao.getWritableDb();
		return subDb.update(tableName,values,whereClause,whereArgs);
	}
}
