/*
 * Maps ExportWorksInfo entities to rows of a 17-column SQLite table and back for greenDAO. The
 * static TABLENAME is shared by every instance and is replaced whenever createTableNamed gets a
 * non-empty name. The index SQL reads TABLENAME, so the name has to be set before the index is
 * built. Writes go through the two bindValues overloads, which fill statement slots 1 to 17 in
 * Properties ordinal order. Reads go through readEntity and readKey, which take the same order
 * from a cursor starting at a given offset, and after an insert updateKeyAfterInsert copies the
 * new row id into the entity.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.ExportWorksInfo;

/**
 * The key type is Long, the ID column; an entity whose id is null has no key, so hasKey returns
 * false for it.
 */
public class ExportWorksInfoDao extends AbstractDao<ExportWorksInfo, Long> {

    /**
     * Mutable and static: createTableNamed overwrites it with any non-empty name, and every later
     * reader of this field, including createTable and buildCreateIndexSql, sees the new name.
     * Before any such call it holds EXPORT_WORKS_INFO.
     */
    public static String TABLENAME = "EXPORT_WORKS_INFO";

    /**
     * Properties of entity ExportWorksInfo.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal, which fixes the column's position: the bind slot is
         * ordinal plus 1 and the cursor column is offset plus ordinal. So Id is slot 1 and column
         * offset + 0, and Number, ordinal 16, is slot 17. Only Id is marked as the primary key.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "ID");
        public final static org.greenrobot.greendao.Property Date = new org.greenrobot.greendao.Property(1, Integer.class, "date", false, "DATE");
        public final static org.greenrobot.greendao.Property SubId = new org.greenrobot.greendao.Property(2, Integer.class, "subId", false, "SUB_ID");
        public final static org.greenrobot.greendao.Property CopySubId = new org.greenrobot.greendao.Property(3, Integer.class, "copySubId", false, "COPY_SUB_ID");
        public final static org.greenrobot.greendao.Property VideoPath = new org.greenrobot.greendao.Property(4, String.class, "videoPath", false, "VIDEO_PATH");
        public final static org.greenrobot.greendao.Property CoverPath = new org.greenrobot.greendao.Property(5, String.class, "coverPath", false, "COVER_PATH");
        public final static org.greenrobot.greendao.Property VideoName = new org.greenrobot.greendao.Property(6, String.class, "videoName", false, "VIDEO_NAME");
        public final static org.greenrobot.greendao.Property Duration = new org.greenrobot.greendao.Property(7, Integer.class, "duration", false, "DURATION");
        /**
         * UpdateTime is Long while most numeric fields are Integer; readEntity reads it with
         * getLong, so values beyond the int range are kept.
         */
        public final static org.greenrobot.greendao.Property UpdateTime = new org.greenrobot.greendao.Property(8, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static org.greenrobot.greendao.Property Width = new org.greenrobot.greendao.Property(9, Integer.class, "width", false, "WIDTH");
        public final static org.greenrobot.greendao.Property Height = new org.greenrobot.greendao.Property(10, Integer.class, "height", false, "HEIGHT");
        public final static org.greenrobot.greendao.Property CopyCount = new org.greenrobot.greendao.Property(11, Integer.class, "copyCount", false, "COPY_COUNT");
        public final static org.greenrobot.greendao.Property CopyCount2 = new org.greenrobot.greendao.Property(12, Integer.class, "copyCount2", false, "COPY_COUNT2");
        public final static org.greenrobot.greendao.Property CreateType = new org.greenrobot.greendao.Property(13, Integer.class, "createType", false, "CREATE_TYPE");
        public final static org.greenrobot.greendao.Property IsRead = new org.greenrobot.greendao.Property(14, Integer.class, "isRead", false, "IS_READ");
        public final static org.greenrobot.greendao.Property LocalPath = new org.greenrobot.greendao.Property(15, String.class, "localPath", false, "LOCAL_PATH");
        public final static org.greenrobot.greendao.Property Number = new org.greenrobot.greendao.Property(16, String.class, "number", false, "NUMBER");
    }


    /**
     * Hands config and session to AbstractDao; getTablename, which the update callable uses, comes
     * from that config rather than from the static TABLENAME.
     */
    public ExportWorksInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionVideo daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Uses whatever TABLENAME holds at call time, so after an earlier createTableNamed rename
        // this creates the renamed table, not EXPORT_WORKS_INFO.
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tabName) {
        // TextUtils.isEmpty treats null and "" alike; for either, TABLENAME keeps its previous
        // value while the table SQL below still uses tabName as given.
        if (!TextUtils.isEmpty(tabName)) {
            TABLENAME = tabName;
        }
        // With ifNotExists true an existing table of that name is left as it is and no error is
        // raised; with false, SQLite throws if the table exists.
        String createTableSql = buildCreateTableSql(ifNotExists, tabName);
        if (!TextUtils.isEmpty(createTableSql)) {
            db.execSQL(createTableSql);
        }

        // Must run after TABLENAME is updated above, because the index SQL reads TABLENAME rather
        // than tabName. For tabName WORKS_B the index is named
        // IDX_EXPORT_WORKS_INFO_VIDEO_PATH_UPDATE_TIME_WORKS_B and is built on [WORKS_B].
        String createIndexSql = buildCreateIndexSql(ifNotExists);
        if (!TextUtils.isEmpty(createIndexSql)) {
            db.execSQL(createIndexSql);
        }
    }

    /**
     * The column order here must match the Properties ordinals, the bindValues slots and the
     * readEntity offsets; reordering only one of them shifts every value into the wrong column. ID
     * is INTEGER PRIMARY KEY AUTOINCREMENT, so a NULL id on insert gets a fresh row id that SQLite
     * does not reuse from deleted rows.
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tabName) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // tabName goes inside double quotes as it is; for tabName WORKS_B and ifNotExists true,
        // the SQL starts CREATE TABLE IF NOT EXISTS "WORKS_B" (.
        String sql = "CREATE TABLE " + constraint + "\"" + tabName + "\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATE\" INTEGER," + // 1: date
                "\"SUB_ID\" INTEGER," + // 2: subId
                "\"COPY_SUB_ID\" INTEGER," + // 3: copySubId
                "\"VIDEO_PATH\" TEXT," + // 4: videoPath
                "\"COVER_PATH\" TEXT," + // 5: coverPath
                "\"VIDEO_NAME\" TEXT," + // 6: videoName
                "\"DURATION\" INTEGER," + // 7: duration
                "\"UPDATE_TIME\" INTEGER," + // 8: updateTime
                "\"WIDTH\" INTEGER," + // 9: width
                "\"HEIGHT\" INTEGER," + // 10: height
                "\"COPY_COUNT\" INTEGER," + // 11: copyCount
                "\"COPY_COUNT2\" INTEGER," + // 12: copyCount2
                "\"CREATE_TYPE\" INTEGER," + // 13: createType
                "\"IS_READ\" INTEGER," + // 14: isRead
                "\"LOCAL_PATH\" TEXT," + // 15: localPath
                "\"NUMBER\" TEXT);"; // 16: number
        return sql;
    }

    public static String buildCreateIndexSql(boolean ifNotExists) {
        String ifNotExistsText = ifNotExists ? "IF NOT EXISTS " : "";
        // The unique index on VIDEO_PATH plus UPDATE_TIME makes an insert fail when another row
        // already has the same pair. Rows where either value is NULL do not collide, because
        // SQLite treats NULLs as distinct in unique indexes.
        return "CREATE UNIQUE INDEX " + ifNotExistsText + "[IDX_EXPORT_WORKS_INFO_VIDEO_PATH_UPDATE_TIME_" +
                TABLENAME + "] ON [" + TABLENAME + "] (\"VIDEO_PATH\",\"UPDATE_TIME\");";
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ExportWorksInfo entity) {
        // A null statement or entity returns at once, leaving the statement's bindings as they
        // were.
        if (stmt == null || entity == null) {
            return;
        }
        // Clearing first matters because null fields are skipped below: without it, a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so the AUTOINCREMENT column assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer date = entity.getDate();
        if (date != null) {
            // Integer fields are widened to long for bindLong; the column type stays INTEGER.
            stmt.bindLong(2, date);
        }

        Integer subId = entity.getSubId();
        if (subId != null) {
            stmt.bindLong(3, subId);
        }

        Integer copySubId = entity.getCopySubId();
        if (copySubId != null) {
            stmt.bindLong(4, copySubId);
        }

        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(5, videoPath);
        }

        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(6, coverPath);
        }

        String videoName = entity.getVideoName();
        if (videoName != null) {
            stmt.bindString(7, videoName);
        }

        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(8, duration);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(9, updateTime);
        }

        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(10, width);
        }

        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(11, height);
        }

        Integer copyCount = entity.getCopyCount();
        if (copyCount != null) {
            stmt.bindLong(12, copyCount);
        }

        Integer copyCount2 = entity.getCopyCount2();
        if (copyCount2 != null) {
            stmt.bindLong(13, copyCount2);
        }

        Integer createType = entity.getCreateType();
        if (createType != null) {
            stmt.bindLong(14, createType);
        }

        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(15, isRead);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(16, localPath);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(17, number);
        }
    }

    /**
     * Uses the same slots and null rules as d, for the org.greenrobot.greendao.database.DatabaseStatement statement type. Any column change
     * must be made in both methods.
     */
    @Override
    public final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, ExportWorksInfo entity) {
        // Returns without binding on a null statement or entity, the same as the SQLiteStatement
        // overload.
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date);
        }

        Integer subId = entity.getSubId();
        if (subId != null) {
            stmt.bindLong(3, subId);
        }

        Integer copySubId = entity.getCopySubId();
        if (copySubId != null) {
            stmt.bindLong(4, copySubId);
        }

        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(5, videoPath);
        }

        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(6, coverPath);
        }

        String videoName = entity.getVideoName();
        if (videoName != null) {
            stmt.bindString(7, videoName);
        }

        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(8, duration);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(9, updateTime);
        }

        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(10, width);
        }

        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(11, height);
        }

        Integer copyCount = entity.getCopyCount();
        if (copyCount != null) {
            stmt.bindLong(12, copyCount);
        }

        Integer copyCount2 = entity.getCopyCount2();
        if (copyCount2 != null) {
            stmt.bindLong(13, copyCount2);
        }

        Integer createType = entity.getCreateType();
        if (createType != null) {
            stmt.bindLong(14, createType);
        }

        Integer isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(15, isRead);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(16, localPath);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(17, number);
        }
    }

    @Override
    public Long getKey(ExportWorksInfo entity) {
        // A null entity yields a null key instead of throwing, so hasKey returns false for it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public final boolean isEntityUpdateable() {
        // True tells greenDAO that entity objects may be changed in place, which
        // updateKeyAfterInsert and the three-argument readEntity both do.
        return true;
    }

    @Override
    public boolean hasKey(ExportWorksInfo entity) {
        // False both for a null entity and for one whose id is null.
        return getKey(entity) != null;
    }

    /**
     * The update callable and the execSQL callable in this package both reach the raw Android
     * database through this method, rather than through greenDAO's Database wrapper.
     */
    public SQLiteDatabase getWritableDb() {
        // The cast throws ClassCastException if getDatabase().getRawDatabase() returns anything other than a
        // SQLiteDatabase.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    @Override
    public ExportWorksInfo readEntity(Cursor cursor, int offset) {
        // Each column is null-checked first, so a NULL stays null instead of becoming 0 from
        // getInt or getLong. For offset 3, id is read from cursor column 3 and number from column
        // 19.
        ExportWorksInfo entity = new ExportWorksInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // date
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // subId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // copySubId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // videoPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // coverPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // videoName
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // duration
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // updateTime
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // width
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // height
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // copyCount
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // copyCount2
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // createType
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // isRead
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // localPath
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // number
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ExportWorksInfo entity, int offset) {
        // Overwrites all 17 fields of the given entity in place, including id, so no field keeps
        // an earlier value; a NULL column sets its field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSubId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCopySubId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setVideoPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoverPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVideoName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDuration(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUpdateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setWidth(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setHeight(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCopyCount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCopyCount2(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setCreateType(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setIsRead(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setLocalPath(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setNumber(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column offset + 0, the ID; a NULL there returns null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final Long updateKeyAfterInsert(ExportWorksInfo entity, long rowId) {
        // In a table with an INTEGER PRIMARY KEY, the SQLite row id is the ID value, so storing
        // rowId makes getKey return the new key; the same value is returned to the caller.
        entity.setId(rowId);
        return rowId;
    }

}
