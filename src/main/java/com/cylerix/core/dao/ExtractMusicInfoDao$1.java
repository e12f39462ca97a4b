/*
 * Runs an Android SQLite update on the table named by the DAO's getTablename, using the preset
 * values, where clause and arguments, and returns the number of rows changed.
 */
package com.cylerix.core.dao;

import android.content.ContentValues;

import java.util.concurrent.Callable;

public class ExtractMusicInfoDao$1 implements Callable<Integer> {
   public ContentValues values;
   public String whereClause;
   public String[] whereArgs;
   public ExtractMusicInfoDao dao;

   @Override
   public Integer call() throws Exception {
      String tabName = this.dao.getTablename();
      return this.dao.getWritableDb().update(tabName, this.values, this.whereClause, this.whereArgs);
   }
}
