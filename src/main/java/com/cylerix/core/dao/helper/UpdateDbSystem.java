/*
 * Holds the system database's upgrade steps for executeUpgradeSql; every non-empty step adds
 * INTEGER columns to the account table through ALTER TABLE.
 */
package com.cylerix.core.dao.helper;

import com.cylerix.core.dao.AccountInfoDao;

public class UpdateDbSystem {
    /**
     * Entry i moves version i+1 to i+2; entry 1 adds five columns and entry 5 adds three. The
     * stored version picks where execution starts, so entries may only be appended; upgrading 1 to
     * 3 runs entry 0, which is empty, and then entry 1.
     */
    public static final String[][] SQL = {new String[0], new String[]{"ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.IsVip.columnName + " INTEGER;", "ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.VipExpireTime.columnName + " INTEGER;", "ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.ServiceTime.columnName + " INTEGER;", "ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.VipLeftSecond.columnName + " INTEGER;", "ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.SubscriptionStatus.columnName + " INTEGER;"}, new String[]{"ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.AccountType.columnName + " INTEGER;"}, new String[]{"ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.SoundTextCount.columnName + " INTEGER;"}, new String[]{"ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.TemplateCount.columnName + " INTEGER;"}, new String[]{"ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.IsLowVip.columnName + " INTEGER;", "ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.LowVipExpireTime.columnName + " INTEGER;", "ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.LowVipLeftSecond.columnName + " INTEGER;"}, new String[]{"ALTER TABLE " + AccountInfoDao.TABLENAME + " ADD " + AccountInfoDao.Properties.LowVipLeftSecond.columnName + " INTEGER;"}};
}
