/*
 * Maps BackGroundDBInfo entities to a ten-column SQLite table for greenDAO, keyed by an
 * autoincrement INDEX column and registered with a DaoSessionVideo. The static createTable path
 * creates the table, optionally under a new shared TABLENAME. Each bindValues overload writes
 * non-null fields to parameters ordinal + 1 and stores the Boolean isDownLoaded as 1 or 0. The
 * readEntity methods read the same columns back from a cursor offset and turn any non-zero flag
 * into true. getWritableDb gives the BackGroundDBInfoDao$1 and $2 callables direct access to the
 * database.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.BackGroundDBInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "BACK_GROUND_DBINFO".
 */
public class BackGroundDBInfoDao extends AbstractDao<BackGroundDBInfo, Long> {

    /**
     * Mutable and shared by all users of the class; createTableWithName replaces it whenever it
     * gets a non-empty name.
     */
    public static String TABLENAME = "BACK_GROUND_DBINFO";

    /**
     * Properties of entity BackGroundDBInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 must match the column order in getCreateTableSql, the bind indexes
         * (ordinal + 1) and the readEntity offsets; a new column needs all four updated.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "INDEX");
        public final static Property BId = new Property(1, Integer.class, "bId", false, "B_ID");
        public final static Property SortId = new Property(2, String.class, "sortId", false, "SORT_ID");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property IsDownLoaded = new Property(6, Boolean.class, "isDownLoaded", false, "IS_DOWN_LOADED");
        public final static Property UpdateTime = new Property(7, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property LocalPath = new Property(8, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property PayStatus = new Property(9, Integer.class, "payStatus", false, "PAY_STATUS");
    }


    /**
     * Takes a DaoSessionVideo, unlike the account DAOs, which take a DaoSessionSys.
     */
    public BackGroundDBInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionVideo daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Uses whatever TABLENAME currently holds, including a name set by an earlier
        // createTableWithName call.
        createTableWithName(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table; a non-empty tableName replaces TABLENAME. */
    public static void createTableWithName(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // Only a non-empty tableName replaces TABLENAME; a null or empty one keeps the previous
        // value.
        if(!TextUtils.isEmpty(tableName)){
            TABLENAME = tableName;
        }
        String sql = getCreateTableSql(ifNotExists , tableName);
        if(!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }
    }

    public static String getCreateTableSql(boolean ifNotExists ,String tableName){
        // Example: ifNotExists false and tableName BACK_GROUND_DBINFO give a plain CREATE TABLE
        // "BACK_GROUND_DBINFO" (...), which fails if the table already exists; true adds IF NOT
        // EXISTS, so the existing table is kept instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INDEX is an SQL keyword, and the double quotes let it serve as a column name;
        // IS_DOWN_LOADED is INTEGER because SQLite has no boolean type.
        String sql = "CREATE TABLE " + constraint + "\"" + tableName + "\" (" +
                "\"INDEX\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: index
                "\"B_ID\" INTEGER," + // 1: bId
                "\"SORT_ID\" TEXT," + // 2: sortId
                "\"URL\" TEXT," + // 3: url
                "\"NAME\" TEXT," + // 4: name
                "\"ICON\" TEXT," + // 5: icon
                "\"IS_DOWN_LOADED\" INTEGER," + // 6: isDownLoaded
                "\"UPDATE_TIME\" INTEGER," + // 7: updateTime
                "\"LOCAL_PATH\" TEXT," + // 8: localPath
                "\"PAY_STATUS\" INTEGER);"; // 9: payStatus
        return sql;
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, BackGroundDBInfo entity) {
        if(stmt == null || entity == null){
            return;
        }

        // Clears previous bindings, so each null field below ends up NULL rather than holding a
        // value from the last entity bound to this statement.
        stmt.clearBindings();

        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }

        Integer bId = entity.getBId();
        if (bId != null) {
            stmt.bindLong(2, bId);
        }

        String sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindString(3, sortId);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }

        Boolean isDownLoaded = entity.getIsDownLoaded();
        if (isDownLoaded != null) {
            // true is stored as 1 and false as 0; readEntity reverses this with a non-zero test.
            stmt.bindLong(7, isDownLoaded ? 1L: 0L);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(8, updateTime);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(9, localPath);
        }

        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(10, payStatus);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, BackGroundDBInfo entity) {
        if(stmt == null || entity == null){
            return;
        }

        stmt.clearBindings();

        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }

        Integer bId = entity.getBId();
        if (bId != null) {
            stmt.bindLong(2, bId);
        }

        String sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindString(3, sortId);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }

        Boolean isDownLoaded = entity.getIsDownLoaded();
        if (isDownLoaded != null) {
            stmt.bindLong(7, isDownLoaded ? 1L: 0L);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(8, updateTime);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(9, localPath);
        }

        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(10, payStatus);
        }
    }


    @Override
    public Long getKey(BackGroundDBInfo entity) {
        // A null entity yields null, so hasKey treats it as having no key.
        if(entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }


    @Override
    public BackGroundDBInfo readEntity(Cursor cursor, int offset) {
        // Columns are taken relative to offset: with offset 3, INDEX is column 3 and PAY_STATUS is
        // column 12.
        int index_idx = offset + 0;
        int bid_idx = offset + 1;
        int sortid_idx = offset + 2;
        int url_idx = offset + 3;
        int name_idx = offset + 4;
        int icon_idx = offset + 5;
        int isdownloaded_idx = offset + 6;
        int updatetime_idx = offset + 7;
        int localpath_idx = offset + 8;
        int paystatus_idx = offset + 9;
        // Each isNull check keeps SQL NULL as Java null instead of the 0 or false a getter would
        // give; isDownLoaded is true for any non-zero stored value, so 2 also reads as true.
        BackGroundDBInfo entity = new BackGroundDBInfo(
                //空数据判断
                cursor.isNull(index_idx)?null: cursor.getLong(index_idx) ,//index,
                cursor.isNull(bid_idx)?null: cursor.getInt(bid_idx) ,//bid,
                cursor.isNull(sortid_idx)?null: cursor.getString(sortid_idx) ,//sortid,
                cursor.isNull(url_idx)?null: cursor.getString(url_idx) ,//url,
                cursor.isNull(name_idx)?null: cursor.getString(name_idx) ,//name,
                cursor.isNull(icon_idx)?null: cursor.getString(icon_idx) ,//icon,
                cursor.isNull(isdownloaded_idx)?null: cursor.getShort(isdownloaded_idx) != 0 ,//isdownloaded,
                cursor.isNull(updatetime_idx)?null: cursor.getLong(updatetime_idx) ,//updatetime,
                cursor.isNull(localpath_idx)?null: cursor.getString(localpath_idx) ,//localpath,
                cursor.isNull(paystatus_idx)?null: cursor.getInt(paystatus_idx) //paystatus
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BackGroundDBInfo entity, int offset) {
        // Refills all ten fields of an existing entity in place, using the same offsets as the
        // constructor-based overload.
        int index_idx = offset + 0;
        entity.setIndex(cursor.isNull(index_idx)?null: cursor.getLong(index_idx));
        int bid_idx = offset + 1;
        entity.setBId(cursor.isNull(bid_idx)?null: cursor.getInt(bid_idx));
        int sortid_idx = offset + 2;
        entity.setSortId(cursor.isNull(sortid_idx)?null: cursor.getString(sortid_idx));
        int url_idx = offset + 3;
        entity.setUrl(cursor.isNull(url_idx)?null: cursor.getString(url_idx));
        int name_idx = offset + 4;
        entity.setName(cursor.isNull(name_idx)?null: cursor.getString(name_idx));
        int icon_idx = offset + 5;
        entity.setIcon(cursor.isNull(icon_idx)?null: cursor.getString(icon_idx));
        int isdownloaded_idx = offset + 6;
        entity.setIsDownLoaded(cursor.isNull(isdownloaded_idx)?null: cursor.getShort(isdownloaded_idx) != 0);
        int updatetime_idx = offset + 7;
        entity.setUpdateTime(cursor.isNull(updatetime_idx)?null: cursor.getLong(updatetime_idx));
        int localpath_idx = offset + 8;
        entity.setLocalPath(cursor.isNull(localpath_idx)?null: cursor.getString(localpath_idx));
        int paystatus_idx = offset + 9;
        entity.setPayStatus(cursor.isNull(paystatus_idx)?null: cursor.getInt(paystatus_idx));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; a NULL there gives a null key.
        int index_idx = offset + 0;
        return cursor.isNull(index_idx)?null: cursor.getLong(index_idx);
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(BackGroundDBInfo entity, long rowId) {
        // INDEX is INTEGER PRIMARY KEY, so the rowid SQLite returns after the insert is the key
        // itself, and it is stored back into the entity.
        entity.setIndex(rowId);
        return rowId;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean hasKey(BackGroundDBInfo entity) {
        // Delegates to getKey, so a null entity and an unset index both count as keyless.
        return getKey(entity) != null;
    }

    public SQLiteDatabase getWritableDb(){
        // The cast throws ClassCastException unless the DAO's Database wraps an Android
        // SQLiteDatabase; the update and execSQL callables depend on this method.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }
}
