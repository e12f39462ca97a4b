/*
 * Stores and queries recording entries in the greenDAO video session obtained from the database
 * module. Every public method first gets the DAO through getRecordDao; when there is no session it
 * returns with no change, or gives null or an empty list. Records are keyed by their Index
 * property. saveRecord and renameRecord look an entry up through findRecord and then write it back
 * with insertOrReplace, so an id of 0 never matches and saving it always inserts a new row.
 */
package com.cylerix.core.module.record;

import com.cylerix.core.dao.DaoSessionVideo;
import com.cylerix.core.dao.RecordDBInfoDao;
import com.cylerix.core.dao.model.RecordDBInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.CoreServiceModule;

import java.util.ArrayList;
import java.util.List;

import app.share.SafeParser;

import org.greenrobot.greendao.query.QueryBuilder;

public class RecordModule extends CoreServiceModule {

    /**
     * Returns null while the database module has no video session, which every caller here checks
     * for.
     */
    public final RecordDBInfoDao getRecordDao() {
        DaoSessionVideo db = CoreService.getInstance().getDbModule().getVideoDaoSession();
        if (db == null) {
            return null;
        }
        return db.getRecordDBInfoDao();
    }

    /**
     * Updates the stored row for id by copying info's fields into it, keeping that row's key. If
     * no row matches, it saves info itself as a new row.
     */
    public void saveRecord(long id, RecordDBInfo info) {
        RecordDBInfoDao dao = getRecordDao();
        if (dao == null) {
            return;
        }
        RecordDBInfo record = findRecord(id);
        if (record != null) {
            record.setContent(info.getContent());
            record.setTitle(info.getTitle());
            record.setPath(info.getPath());
            // An update copies the creation time from info and does not keep the stored one, while
            // the update time is always set to the current time.
            record.setCreateTime(info.getCreateTime());
            record.setUpdateTime(System.currentTimeMillis());
            record.setWaveData(info.getWaveData());
            record.setTextSize(info.getTextSize());
            dao.insertOrReplace(record);
        } else {
            // A new record always gets the current time for both timestamps; values already set on
            // info are overwritten.
            info.setCreateTime(System.currentTimeMillis());
            info.setUpdateTime(System.currentTimeMillis());
            dao.insertOrReplace(info);
        }
    }

    /**
     * Does nothing when no record has this index.
     */
    public void renameRecord(long id, String title) {
        RecordDBInfoDao dao = getRecordDao();
        if (dao == null) {
            return;
        }
        RecordDBInfo record = findRecord(id);
        if (record != null) {
            record.setTitle(title);
            dao.insertOrReplace(record);
        }
    }

    /**
     * Returns every record, least recently updated first, because the sort on UpdateTime is
     * ascending.
     */
    public List<RecordDBInfo> listRecords() {
        RecordDBInfoDao dao = getRecordDao();
        if (dao == null) {
            return new ArrayList<>();
        }
        QueryBuilder<RecordDBInfo> qb = dao.queryBuilder();
        qb.orderAsc(RecordDBInfoDao.Properties.UpdateTime);
        return qb.build().list();
    }

    public RecordDBInfo findRecord(long index) {
        // Index 0 is never looked up and always gives null, so saveRecord treats it as a new
        // record.
        if (index == 0) {
            return null;
        }
        RecordDBInfoDao dao = getRecordDao();
        if (dao == null) {
            return null;
        }
        QueryBuilder<RecordDBInfo> qb = dao.queryBuilder();
        qb.where(RecordDBInfoDao.Properties.Index.eq(SafeParser.toLong(index)));
        List<RecordDBInfo> ls = qb.build().list();

        // If more than one row matches, the first one in query order is returned.
        if (ls != null && ls.size() > 0) {
            return ls.get(0);
        } else {
            return null;
        }
    }

    public void deleteRecord(long index) {
        RecordDBInfoDao dao = getRecordDao();
        if (dao == null) {
            return;
        }
        QueryBuilder<RecordDBInfo> qb = dao.queryBuilder();
        qb.where(RecordDBInfoDao.Properties.Index.eq(index));
        // Deletes matching rows directly in SQL. Entity objects already loaded stay attached to
        // the session's identity scope, since this delete does not detach them.
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
