/*
 * Holds the music database's upgrade steps for executeUpgradeSql, one statement array per version
 * step.
 */
package com.cylerix.core.dao.helper;

import com.cylerix.core.dao.CollectMusicInfoDao;
import com.cylerix.core.dao.DownLoadMusicInfoDao;
import com.cylerix.core.dao.ExtractMusicInfoDao;
import com.cylerix.core.dao.SDMusicInfoDao;

public class UpdateDbMusic {
    /**
     * Entry i moves version i+1 to i+2: entry 0 is empty, entries 2 and 5 create tables with IF
     * NOT EXISTS, and the rest add one column each, taking names from each DAO's TABLENAME and
     * Properties. Upgrading 3 to 6 runs entries 2, 3 and 4.
     */
    public static final String[][] SQL = {new String[0], new String[]{"ALTER TABLE " + SDMusicInfoDao.TABLENAME + " ADD " + SDMusicInfoDao.Properties.MusicAddTime.columnName + " INTEGER;"}, new String[]{ExtractMusicInfoDao.buildCreateTableSql(true, ExtractMusicInfoDao.TABLENAME)}, new String[]{"ALTER TABLE " + DownLoadMusicInfoDao.TABLENAME + " ADD " + DownLoadMusicInfoDao.Properties.MusicWave.columnName + " TEXT;"}, new String[]{"ALTER TABLE " + DownLoadMusicInfoDao.TABLENAME + " ADD " + DownLoadMusicInfoDao.Properties.Musician.columnName + " TEXT;"}, new String[]{CollectMusicInfoDao.buildCreateTableSql(true, CollectMusicInfoDao.TABLENAME)}, new String[]{"ALTER TABLE " + SDMusicInfoDao.TABLENAME + " ADD " + SDMusicInfoDao.Properties.MusicWave.columnName + " TEXT;"}};
}
