/*
 * Maps TransitionDBInfo entities to rows of a twelve-column SQLite table for greenDAO. createTable
 * and createTableNamed build the table, bindValues writes an entity's fields into a prepared
 * statement, readEntity turns a cursor row back into an entity, and the key methods tie the INDEX
 * column to greenDAO's Long identity. Column position is the shared contract: the Properties
 * ordinal n is cursor column offset+n and statement slot n+1. The static TABLENAME is mutable
 * state, read by any code that builds SQL from it and rewritten by createTableNamed.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.TransitionDBInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class TransitionDBInfoDao extends AbstractDao<TransitionDBInfo, Long> {

    /**
     * Not final: createTableNamed replaces it with any non-empty name it receives, so code reading
     * it afterwards sees the last created name, not necessarily "TRANSITION_DBINFO".
     */
    public static String TABLENAME = "TRANSITION_DBINFO";

    /**
     * Column properties of entity TransitionDBInfo.
    */
    public static class Properties {
        /**
         * Each first argument is the column's position and must match the order in
         * buildCreateTableSql, bindValues and readEntity; Index is the only primary-key property.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "INDEX");
        public final static Property SortId = new Property(1, String.class, "sortId", false, "SORT_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
        public final static Property StaticIcon = new Property(5, String.class, "staticIcon", false, "STATIC_ICON");
        /**
         * Stored as INTEGER 1 or 0 because SQLite has no boolean type, and read back as true for
         * any non-zero value.
         */
        public final static Property IsDownLoaded = new Property(6, Boolean.class, "isDownLoaded", false, "IS_DOWN_LOADED");
        public final static Property UpdateTime = new Property(7, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property LocalPath = new Property(8, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property SortType = new Property(9, String.class, "sortType", false, "SORT_TYPE");
        public final static Property ConfigType = new Property(10, Integer.class, "configType", false, "CONFIG_TYPE");
        public final static Property PayStatus = new Property(11, Integer.class, "payStatus", false, "PAY_STATUS");
    }


    public TransitionDBInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionVideo daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passes the current TABLENAME, so an earlier createTableNamed call decides which name is
        // created here.
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    /**
     * Creates the table under the given name; a non-empty name also becomes the table name of this DAO.
     */
    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists,String tableName) {
        // Only a non-empty name replaces TABLENAME; an empty or null one keeps the old value,
        // while the statement below is still built from the argument as given.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = buildCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * Every identifier is double-quoted, which lets the SQL keyword INDEX serve as a column name;
     * for example (true, "T") yields CREATE TABLE IF NOT EXISTS "T" ( ... ).
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes INDEX an alias of SQLite's rowid, and AUTOINCREMENT keeps ids
        // of deleted rows from being handed out again.
        return "CREATE TABLE " + constraint + "\"" + tableName + "\" (" + //
                "\"INDEX\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: index
                "\"SORT_ID\" TEXT," + // 1: sortId
                "\"URL\" TEXT," + // 2: url
                "\"NAME\" TEXT," + // 3: name
                "\"ICON\" TEXT," + // 4: icon
                "\"STATIC_ICON\" TEXT," + // 5: staticIcon
                "\"IS_DOWN_LOADED\" INTEGER," + // 6: isDownLoaded
                "\"UPDATE_TIME\" INTEGER," + // 7: updateTime
                "\"LOCAL_PATH\" TEXT," + // 8: localPath
                "\"SORT_TYPE\" TEXT," + // 9: sortType
                "\"CONFIG_TYPE\" INTEGER," + // 10: configType
                "\"PAY_STATUS\" INTEGER);"; // 11: payStatus
    }

    /**
     * Fills slots 1 to 12 of the statement from the entity, slot = property position + 1; returns
     * without binding if either argument is null.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, TransitionDBInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // The statement is reused across entities, and a null field skips its bind, so without
        // this clear the slot would keep the previous entity's value instead of NULL.
        stmt.clearBindings();

        Long index = entity.getIndex();
        if (index != null) {
            // A null index leaves slot 1 NULL, which on insert lets SQLite assign the next rowid.
            stmt.bindLong(1, index);
        }
 
        String sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindString(2, sortId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
 
        String staticIcon = entity.getStaticIcon();
        if (staticIcon != null) {
            stmt.bindString(6, staticIcon);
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
 
        String sortType = entity.getSortType();
        if (sortType != null) {
            stmt.bindString(10, sortType);
        }
 
        Integer configType = entity.getConfigType();
        if (configType != null) {
            stmt.bindLong(11, configType);
        }
 
        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(12, payStatus);
        }
    }

    /**
     * Same mapping as the SQLiteStatement overload, written for greenDAO's DatabaseStatement
     * wrapper; both must change together when a column is added.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, TransitionDBInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }
 
        String sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindString(2, sortId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
 
        String staticIcon = entity.getStaticIcon();
        if (staticIcon != null) {
            stmt.bindString(6, staticIcon);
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
 
        String sortType = entity.getSortType();
        if (sortType != null) {
            stmt.bindString(10, sortType);
        }
 
        Integer configType = entity.getConfigType();
        if (configType != null) {
            stmt.bindLong(11, configType);
        }
 
        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(12, payStatus);
        }
    }

    /**
     * The INDEX value is the greenDAO key; null means no index has been set, for example on an
     * entity not yet inserted.
     */
    @Override
    public Long getKey(TransitionDBInfo entity) {
        if(entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean hasKey(TransitionDBInfo entity) {
        return getKey(entity) != null;
    }
    
    /**
     * Casts greenDAO's wrapped database to Android's SQLiteDatabase, which throws
     * ClassCastException if the DAO runs on another Database implementation; the update and
     * execSQL callables use this handle.
     */
    public SQLiteDatabase getWritableDb() { 
        return (SQLiteDatabase) getDatabase().getRawDatabase(); 
    }

    @Override
    public TransitionDBInfo readEntity(Cursor cursor, int offset) {
        // Reads one row starting at column offset, so this table's columns may follow others in a
        // joined cursor; with offset 3, payStatus comes from column 14. A NULL column becomes null
        // rather than 0, false or an empty string.
        TransitionDBInfo entity = new TransitionDBInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sortId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // icon
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // staticIcon
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isDownLoaded
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // updateTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // localPath
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sortType
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // configType
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // payStatus
        );
        return entity;
    }
     
    /**
     * Overwrites every field of the existing entity, setting a field to null wherever its column
     * is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, TransitionDBInfo entity, int offset) {
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStaticIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsDownLoaded(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setUpdateTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLocalPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSortType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setConfigType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setPayStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
    }
    
    /**
     * Called with SQLite's rowid after an insert; since INDEX aliases the rowid, that value
     * becomes both the entity's index and its greenDAO key.
     */
    @Override
    public final Long updateKeyAfterInsert(TransitionDBInfo entity, long rowId) {
        entity.setIndex(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so a key can be looked up without building an
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
