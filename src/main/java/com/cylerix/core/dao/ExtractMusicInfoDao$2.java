/*
 * Executes the preset SQL string on the DAO's writable database and returns 0 whatever the
 * statement did.
 */
package com.cylerix.core.dao;

import java.util.concurrent.Callable;

public class ExtractMusicInfoDao$2 implements Callable<Integer> {
   public ExtractMusicInfoDao dao;
   public String sql;

   @Override
   public Integer call() throws Exception {
      this.dao.getWritableDb().execSQL(this.sql);
      return 0;
   }
}
