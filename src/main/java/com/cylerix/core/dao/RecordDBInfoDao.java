/*
 * Maps RecordDBInfo entities to rows of an eight-column SQLite table for greenDAO. Properties
 * fixes the column order, and buildCreateSql emits matching DDL. bindValues writes the fields into
 * statement slots 1–8, and readEntity reads them from cursor columns offset+0 to offset+7.
 * TABLENAME is static and mutable, so a name passed to createTableNamed becomes the name
 * createTable uses for the whole class afterwards. The INDEX key is filled from the SQLite row id
 * after an insert.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.RecordDBInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class RecordDBInfoDao extends AbstractDao<RecordDBInfo, Long> {

    /**
     * Not final: createTableNamed overwrites it with any nonempty name, and createTable reads it
     * back, so the value is shared across all callers.
     */
    public static  String TABLENAME = "RECORD_DBINFO";

    /**
     * Properties of entity RecordDBInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0–7 fix the column order. bindValues uses ordinal + 1 as the slot, and
         * readEntity reads column offset + ordinal. Adding or moving a column means changing both
         * bindValues overloads, both readEntity methods and buildCreateSql together.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "INDEX");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        /**
         * An Integer field in an INTEGER column: bound with bindLong, which widens the int, and
         * read back with getInt.
         */
        public final static Property TextSize = new Property(4, Integer.class, "textSize", false, "TEXT_SIZE");
        public final static Property WaveData = new Property(5, String.class, "waveData", false, "WAVE_DATA");
        public final static Property CreateTime = new Property(6, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(7, Long.class, "updateTime", false, "UPDATE_TIME");
    }


    public RecordDBInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionVideo daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passes the current TABLENAME, which is RECORD_DBINFO unless an earlier createTableNamed
        // call stored another nonempty name.
        createTableNamed(db, ifNotExists,TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists,String name) {
        // Only a nonempty name is stored into TABLENAME; the SQL below is still built from the
        // argument itself.
        if (!TextUtils.isEmpty(name)){
            TABLENAME = name;
        }
        String sql = buildCreateSql(ifNotExists,name);
        // The built string starts with CREATE TABLE, so it is never empty and execSQL runs on
        // every call.
        if (!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }
    }

    /* 生成创建表语句 */
    public static String buildCreateSql(boolean ifNotExists,String name){
        // Example: buildCreateSql(false, "RECORD_DBINFO") yields CREATE TABLE "RECORD_DBINFO"
        // ("INDEX" INTEGER PRIMARY KEY AUTOINCREMENT ,"TITLE" TEXT,"CONTENT" TEXT,"PATH"
        // TEXT,"TEXT_SIZE" INTEGER,"WAVE_DATA" TEXT,"CREATE_TIME" INTEGER,"UPDATE_TIME" INTEGER);
        // and executing that fails if the table already exists.
        StringBuilder constraint = new StringBuilder("CREATE TABLE ");
        constraint.append(ifNotExists ? "IF NOT EXISTS " : "");
        constraint.append("\"");
        constraint.append(name);
        constraint.append("\"");
        constraint.append(" (");
        // The double quotes let the keyword INDEX serve as a column name.
        constraint.append("\"");
        constraint.append("INDEX");
        constraint.append("\"");
        // With slot 1 left NULL on insert, AUTOINCREMENT has SQLite pick a key above every key
        // used before.
        constraint.append(" INTEGER PRIMARY KEY AUTOINCREMENT ");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("TITLE");
        constraint.append("\"");
        constraint.append(" TEXT");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("CONTENT");
        constraint.append("\"");
        constraint.append(" TEXT");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("PATH");
        constraint.append("\"");
        constraint.append(" TEXT");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("TEXT_SIZE");
        constraint.append("\"");
        constraint.append(" INTEGER");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("WAVE_DATA");
        constraint.append("\"");
        constraint.append(" TEXT");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("CREATE_TIME");
        constraint.append("\"");
        constraint.append(" INTEGER");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("UPDATE_TIME");
        constraint.append("\"");
        constraint.append(" INTEGER");
        constraint.append(")");
        constraint.append(";");
        return constraint.toString();
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, RecordDBInfo entity) {
        // A null statement or entity returns at once without clearing or binding anything.
        if (stmt == null || entity == null){
            return;
        }
        // Clearing first matters for a reused statement: each slot skipped below for a null field
        // must read as NULL, not as the previous entity's value.
        stmt.clearBindings();
        Long index = entity.getIndex();
        // A null index leaves slot 1 unbound, so an insert gets a key from SQLite.
        if (index != null) {
            stmt.bindLong(1, index);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
 
        Integer textSize = entity.getTextSize();
        if (textSize != null) {
            stmt.bindLong(5, textSize);
        }
 
        String waveData = entity.getWaveData();
        // waveData is bound as plain text in slot 6; its content is not inspected here.
        if (waveData != null) {
            stmt.bindString(6, waveData);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(7, createTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            // The slot numbers run 1 to 8 in Properties order, so updateTime, ordinal 7, goes to
            // slot 8.
            stmt.bindLong(8, updateTime);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, RecordDBInfo entity) {
        if (stmt == null || entity == null){
            return;
        }
        stmt.clearBindings();
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }

        Integer textSize = entity.getTextSize();
        if (textSize != null) {
            stmt.bindLong(5, textSize);
        }

        String waveData = entity.getWaveData();
        if (waveData != null) {
            stmt.bindString(6, waveData);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(7, createTime);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(8, updateTime);
        }
    }

    @Override
    public Long getKey(RecordDBInfo entity) {
        // Gives null for a null entity or for one not yet stored, and hasKey builds on that.
        return entity != null ? entity.getIndex() : null;
    }

    /**
     * The cast throws ClassCastException unless getDatabase().getRawDatabase() returns an SQLiteDatabase.
     */
    public SQLiteDatabase getWritableDb() {
        // The $1 and $2 callables for this DAO get the raw database through this method.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    @Override
    public RecordDBInfo readEntity(Cursor cursor, int offset) {
        // Each column is read at offset + ordinal, and SQL NULL becomes a Java null. With offset
        // 0, title comes from column 1 and updateTime from column 7.
        RecordDBInfo entity = new RecordDBInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // path
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // textSize
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // waveData
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // createTime
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RecordDBInfo entity, int offset) {
        // Overwrites all eight fields of an existing instance, in the same order as the
        // constructor-based readEntity.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTextSize(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setWaveData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUpdateTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    @Override
    public final Long updateKeyAfterInsert(RecordDBInfo entity, long rowId) {
        // INDEX is an INTEGER PRIMARY KEY, so the row id returned by the insert is the key itself;
        // it is stored on the entity and returned.
        entity.setIndex(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the same position readEntity uses for index.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh entities in place.
        return true;
    }

    @Override
    public boolean hasKey(RecordDBInfo entity) {
        // False for a null entity or one whose index is still null.
        return getKey(entity) != null;
    }

}
