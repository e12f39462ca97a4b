package com.cylerix.core.dao.helper;

import com.cylerix.core.dao.AccountInfoDao;

public class UpdateDbSystem {
    /**
     * Entry i upgrades version i+1 to i+2. Table and column names are read from AccountInfoDao
     * when this class initialises, so they follow that DAO. An ALTER on a column that already
     * exists fails, is logged and is skipped.
     */
    public static final String[][] SQL = {new String[0], new String[]{"ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.IsVip.e + " INTEGER;", "ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.VipExpireTime.e + " INTEGER;", "ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.ServiceTime.e + " INTEGER;", "ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.VipLeftSecond.e + " INTEGER;", "ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.SubscriptionStatus.e + " INTEGER;"}, new String[]{"ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.AccountType.e + " INTEGER;"}, new String[]{"ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.SoundTextCount.e + " INTEGER;"}, new String[]{"ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.TemplateCount.e + " INTEGER;"}, new String[]{"ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.IsLowVip.e + " INTEGER;", "ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.LowVipExpireTime.e + " INTEGER;", "ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.LowVipLeftSecond.e + " INTEGER;"}, new String[]{"ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.LowVipLeftSecond.e + " INTEGER;"}};
}
