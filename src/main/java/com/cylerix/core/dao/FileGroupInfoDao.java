/*
 * Maps FileGroupInfo entities to a four-column SQLite table through greenDAO's AbstractDao. The
 * static create methods build and run the CREATE TABLE statement. The bindValues overloads copy an
 * entity into a prepared insert or update statement, readEntity and readKey rebuild values from
 * cursor rows, and updateKeyAfterInsert writes the generated id back. All of them rely on the
 * single column order FILE_GROUP_ID, FILE_NAME, FILE_PATH, CREATE_TIME, which Properties mirrors
 * by ordinal. The static TABLENAME is shared: createTableNamed may overwrite it, and createTable
 * reads it.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.FileGroupInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "FILE_GROUP_INFO".
*/
public class FileGroupInfoDao extends AbstractDao<FileGroupInfo, Long> {

    /**
     * Static and not final, so a name set by createTableNamed is the one every later createTable
     * call in the process uses.
     */
    public static String TABLENAME = "FILE_GROUP_INFO";

    /**
     * Kept with its DaoSessionVideo type so that attachEntity can hand it to each entity.
     */
    public DaoSessionVideo daoSession;

    public FileGroupInfoDao(org.greenrobot.greendao.internal.DaoConfig config,DaoSessionVideo daoSession) {
        super(config,daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
       // Passes the current TABLENAME, so after createTableNamed(db, false, "X") this call targets
       // table X instead of FILE_GROUP_INFO.
       createTableNamed(db,ifNotExists,TABLENAME) ;
    }
    /** Creates the underlying database table. */
    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists,String tableName){
        // A non-empty name replaces TABLENAME for the rest of the process; a null or empty name
        // leaves it as it was.
        if(!TextUtils.isEmpty(tableName)){
            TABLENAME = tableName;
        }
        // The statement is built from the argument itself, not from TABLENAME.
        String sql = buildCreateTableSql(ifNotExists, tableName);
        if(!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }
     }

    /**
     * The column order here fixes the 1-based bind positions in bindValues and the 0-based cursor
     * offsets in readEntity. AUTOINCREMENT keeps SQLite from reusing ids of deleted rows. With
     * ifNotExists true and the default name, the text begins CREATE TABLE IF NOT EXISTS
     * "FILE_GROUP_INFO" (.
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        return "CREATE TABLE " + constraint + "\""+tableName+"\" (" + //
                "\"FILE_GROUP_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: fileGroupId
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"FILE_PATH\" TEXT," + // 2: filePath
                "\"CREATE_TIME\" INTEGER" + // 3: createTime
                ");";
    }

    @Override
    public final void attachEntity(FileGroupInfo entity) {
        // The base class handles the entity first; after that the DaoSessionVideo is stored on the
        // entity through its __setDaoSession hook.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }


    @Override
    public final void bindValues(SQLiteStatement stmt, FileGroupInfo entity) {

        // A null statement or a null entity makes the call do nothing instead of throwing.
        if (stmt == null || entity == null)return ;

        // Bindings stay on a reused statement until cleared, so clearing first makes each slot
        // skipped below for a null field bind as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long fileGroupId = entity.getFileGroupId();
        // A null id leaves slot 1 NULL, so on insert the AUTOINCREMENT key picks the id.
        if (fileGroupId != null) {
            stmt.bindLong(1, fileGroupId);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
 
        // Slot 4 is CREATE_TIME, the fourth column; each bind position is the matching Properties
        // ordinal plus one.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, FileGroupInfo entity) {
        // Binds exactly like the SQLiteStatement overload, but for greenDAO's statement wrapper;
        // if a column changes, both overloads must change together.
        if(stmt == null || entity == null) return ;

        stmt.clearBindings();
 
        Long fileGroupId = entity.getFileGroupId();
        if (fileGroupId != null) {
            stmt.bindLong(1, fileGroupId);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(4, createTime);
        }
    }

    @Override
    public Long getKey(FileGroupInfo entity) {
        // A null entity yields a null key instead of an exception, and hasKey turns that into
        // false.
        if(entity != null) {
            return entity.getFileGroupId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean hasKey(FileGroupInfo entity) {
        return getKey(entity) != null;
    }
    

    public SQLiteDatabase getWritableDb(){
       // Unwraps greenDAO's Database to the Android SQLiteDatabase used by the Callable helpers;
       // the cast throws ClassCastException if the raw database is some other type.
       return (SQLiteDatabase)getDatabase().getRawDatabase();
    }

    @Override
    public FileGroupInfo readEntity(Cursor cursor, int offset) {
        // Reads columns relative to offset, so the entity can start partway through a row; with
        // offset 2, fileName comes from column 3. An SQL NULL becomes a null field, not 0 or an
        // empty string.
        FileGroupInfo entity = new FileGroupInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // fileGroupId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filePath
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FileGroupInfo entity, int offset) {
        // Overwrites every field of an existing instance, nulls included, using the same layout as
        // the constructor form.
        entity.setFileGroupId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, so callers can get the id without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(FileGroupInfo entity, long rowId) {
        // Copies the id SQLite assigned back into the entity, so later updates and deletes find
        // the same row; a rowId of 17 makes getFileGroupId() return 17.
        entity.setFileGroupId(rowId);
        return rowId;
    }

    /**
     * Column metadata for query building: each ordinal equals the cursor offset readEntity uses
     * and is one less than the bind position.
     */
    public static class Properties{
         /**
          * This is the only property flagged as primary key, matching the INTEGER PRIMARY KEY
          * column.
          */
         public final static Property FileGroupId = new Property(0, Long.class, "fileGroupId", true, "FILE_GROUP_ID");
         public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
         public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
         public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "CREATE_TIME");
     }

}
