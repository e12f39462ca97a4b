/*
 * Maps MyMaterialInfo entities to rows of a five-column SQLite table for greenDAO. Properties
 * fixes the column order, and buildCreateSql emits matching DDL. bindValues writes the fields to
 * statement slots 1–5, and readEntity reads them back from cursor columns offset+0 to offset+4.
 * The table name is held in the static TABLENAME, which createTableNamed overwrites for the whole
 * class, so later createTable calls reuse the last nonempty name given. findByFileGroupId shares
 * one lazily built query across threads and gives each thread its own copy to bind.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.MyMaterialInfo;

import java.util.List;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class MyMaterialInfoDao extends AbstractDao<MyMaterialInfo, Long> {

    /**
     * Not final: createTableNamed replaces it with any nonempty name and createTable reads it
     * back, so every caller of these static methods sees the same value.
     */
    public static  String TABLENAME = "MY_MATERIAL_INFO";

    /**
     * Properties of entity MyMaterialInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0–4 fix each column's position. bindValues uses ordinal + 1 as the statement
         * slot, and readEntity reads column offset + ordinal. Reordering columns here means
         * changing both bindValues overloads, both readEntity methods and buildCreateSql together.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "INDEX");
        public final static Property FileGroupId = new Property(1, Long.class, "fileGroupId", false, "FILE_GROUP_ID");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        /**
         * Kept in an INTEGER column: bindValues writes true as 1 and false as 0, and readEntity
         * turns any nonzero value back into true.
         */
        public final static Property IsDel = new Property(3, Boolean.class, "isDel", false, "IS_DEL");
        public final static Property CreateTime = new Property(4, Long.class, "createTime", false, "CREATE_TIME");
    }

    /**
     * Built on the first findByFileGroupId call and kept for later calls; it carries one
     * placeholder condition whose value is set on each call.
     */
    public Query<MyMaterialInfo> fileGroupQuery;

    public MyMaterialInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionVideo daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Uses whatever TABLENAME holds now: the last nonempty name passed to createTableNamed, or
        // MY_MATERIAL_INFO if there was none.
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
        // The built string starts with CREATE TABLE, so it is never empty and the statement is
        // executed on every call.
        if (!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }
    }

    /* 生成创建表语句 */
    public static String buildCreateSql(boolean ifNotExists,String name){
        // Example: buildCreateSql(true, "MY_MATERIAL_INFO") yields CREATE TABLE IF NOT EXISTS
        // "MY_MATERIAL_INFO" ("INDEX" INTEGER PRIMARY KEY AUTOINCREMENT ,"FILE_GROUP_ID"
        // INTEGER,"PATH" TEXT,"IS_DEL" INTEGER,"CREATE_TIME" INTEGER);
        StringBuilder constraint = new StringBuilder("CREATE TABLE ");
        // With ifNotExists true, SQLite skips the statement when the table already exists instead
        // of raising an error.
        constraint.append(ifNotExists ? "IF NOT EXISTS " : "");
        constraint.append("\"");
        constraint.append(name);
        constraint.append("\"");
        constraint.append(" (");
        // Column names are double-quoted so that INDEX, an SQL keyword, is accepted as a plain
        // identifier.
        constraint.append("\"");
        constraint.append("INDEX");
        constraint.append("\"");
        // AUTOINCREMENT lets SQLite choose the key when slot 1 is left unbound on insert. It also
        // keeps new keys above any key used before, even after deletes.
        constraint.append(" INTEGER PRIMARY KEY AUTOINCREMENT ");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("FILE_GROUP_ID");
        constraint.append("\"");
        constraint.append(" INTEGER");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("PATH");
        constraint.append("\"");
        constraint.append(" TEXT");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("IS_DEL");
        constraint.append("\"");
        constraint.append(" INTEGER");
        constraint.append(",");
        constraint.append("\"");
        constraint.append("CREATE_TIME");
        constraint.append("\"");
        constraint.append(" INTEGER");
        constraint.append(")");
        constraint.append(";");
        return constraint.toString();
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, MyMaterialInfo entity) {
        // A null statement or entity makes this a no-op, so nothing is cleared or bound.
        if (stmt == null || entity == null){
            return;
        }
        // The statement may be reused, so its bindings are cleared first. A slot skipped below for
        // a null field must then read as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
        Long index = entity.getIndex();
        // A null index leaves slot 1 as NULL, which on insert lets SQLite assign the key.
        if (index != null) {
            stmt.bindLong(1, index);
        }
 
        Long fileGroupId = entity.getFileGroupId();
        if (fileGroupId != null) {
            stmt.bindLong(2, fileGroupId);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        Boolean isDel = entity.getIsDel();
        if (isDel != null) {
            // Example: Boolean.TRUE binds 1 and Boolean.FALSE binds 0, while a null isDel leaves
            // slot 4 as NULL.
            stmt.bindLong(4, isDel ? 1L: 0L);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, MyMaterialInfo entity) {
        if (stmt == null || entity == null){
            return;
        }
        stmt.clearBindings();
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }

        Long fileGroupId = entity.getFileGroupId();
        if (fileGroupId != null) {
            stmt.bindLong(2, fileGroupId);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }

        Boolean isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(4, isDel ? 1L: 0L);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime);
        }
    }

    @Override
    public Long getKey(MyMaterialInfo entity) {
        // Gives null both for a null entity and for one not yet inserted, and hasKey relies on
        // that.
        return entity != null ? entity.getIndex() : null;
    }

    /**
     * The cast throws ClassCastException unless getDatabase().getRawDatabase() returns an SQLiteDatabase.
     */
    public SQLiteDatabase getWritableDb() {
        // The $1 and $2 callables for this DAO reach the database through this method.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    @Override
    public MyMaterialInfo readEntity(Cursor cursor, int offset) {
        // Each column is read at offset + ordinal, and SQL NULL becomes a Java null. With offset
        // 3, index comes from column 3 and createTime from column 7.
        MyMaterialInfo entity = new MyMaterialInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // fileGroupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isDel
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MyMaterialInfo entity, int offset) {
        // Refreshes an existing instance in place, using the same column layout as the
        // constructor-based readEntity.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // getShort compared with zero gives true for a stored 1 and false for 0.
        entity.setIsDel(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    public final Long updateKeyAfterInsert(MyMaterialInfo entity, long rowId) {
        // Copies the SQLite row id into the entity. INDEX is an INTEGER PRIMARY KEY, so the row id
        // and the key are the same number.
        entity.setIndex(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the position readEntity uses for index.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh entities in place instead of treating
        // them as read-only.
        return true;
    }

    @Override
    public boolean hasKey(MyMaterialInfo entity) {
        // False for a null entity or one whose index is still null.
        return getKey(entity) != null;
    }
    /** Queries the materials that belong to the given file group. */
    public List<MyMaterialInfo> findByFileGroupId(Long fileGroupId) {
        // Only one thread at a time can enter this block, so one of them builds and stores
        // fileGroupQuery; calls made after it is stored skip the build.
        synchronized (this) {
            if (fileGroupQuery == null) {
                QueryBuilder<MyMaterialInfo> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real group id is supplied by
                // setParameter below.
                queryBuilder.where(Properties.FileGroupId.eq(null));
                fileGroupQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter does not
        // disturb the same query running on another thread.
        Query<MyMaterialInfo> query = fileGroupQuery.forCurrentThread();
        // Example: findByFileGroupId(7L) lists the rows whose FILE_GROUP_ID equals 7, as an empty
        // list when none match.
        query.setParameter(0, fileGroupId);
        return query.list();
    }

}
