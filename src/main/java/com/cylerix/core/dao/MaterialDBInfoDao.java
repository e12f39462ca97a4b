/*
 * Maps MaterialDBInfo entities to a ten-column SQLite table keyed by an auto-incremented INDEX
 * column, using greenDAO's AbstractDao. The static create methods make the table, and the
 * bindValues overloads copy non-null fields into a prepared insert or update statement. readEntity
 * and readKey read values back from cursor rows, and updateKeyAfterInsert stores the id SQLite
 * generated. buildCreateTableSql, the bind positions, the cursor offsets and the Properties
 * ordinals all follow one column order and must change together. The static TABLENAME is shared:
 * createTableNamed may overwrite it, and createTable reads it.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.MaterialDBInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "MATERIAL_DBINFO".
*/
public class MaterialDBInfoDao extends AbstractDao<MaterialDBInfo, Long> {

    /**
     * Static and reassignable, so a non-empty name passed to createTableNamed becomes the table
     * every later createTable call creates.
     */
    public static String TABLENAME = "MATERIAL_DBINFO";

    /**
     * The session is handed only to the base class; entities of this DAO receive no session from
     * an attachEntity override.
     */
    public MaterialDBInfoDao(org.greenrobot.greendao.internal.DaoConfig config,DaoSessionVideo video) {
        super(config,video);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
       // Reads TABLENAME at call time, so an earlier createTableNamed with another name changes
       // which table this creates.
       createTableNamed(db,ifNotExists,TABLENAME) ;
    }
    /** Creates the underlying database table. */
    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists,String tableName){
        // Only a non-empty name replaces TABLENAME; null or empty keeps the earlier value.
        if(!TextUtils.isEmpty(tableName)){
            TABLENAME = tableName;
        }
        // The SQL uses the argument, not TABLENAME.
        String sql = buildCreateTableSql(ifNotExists, tableName);
        if(!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }
     }

    /**
     * The quotes let the keyword INDEX work as a column name. isVideo is a plain INTEGER column
     * holding whatever int the entity carries, not a 1/0 flag converted from Boolean.
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
           return "CREATE TABLE " + constraint + "\""+tableName+"\" (" + //
                "\"INDEX\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: index
                "\"SORT_ID\" TEXT," + // 1: sortId
                "\"URL\" TEXT," + // 2: url
                "\"PATH\" TEXT," + // 3: path
                "\"ICON\" TEXT," + // 4: icon
                "\"COVER_WIDTH\" INTEGER," + // 5: coverWidth
                "\"COVER_HEIGHT\" INTEGER," + // 6: coverHeight
                "\"TIMES\" INTEGER," + // 7: times
                "\"PAY_STATUS\" INTEGER," + // 8: payStatus
                "\"IS_VIDEO\" INTEGER" + // 9: isVideo
                ");";
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, MaterialDBInfo entity) {

        // Returns without binding when either argument is null.
        if (stmt == null || entity == null)return ;

        // Prior bindings survive on a reused statement; clearing them is what turns each skipped
        // null field into SQL NULL.
        stmt.clearBindings();
 
        Long index = entity.getIndex();
        // A null index leaves slot 1 NULL, so an insert gets a fresh AUTOINCREMENT id.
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
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
 
        // coverWidth and coverHeight are Integers widened to long for binding; a null leaves the
        // slot NULL, not 0.
        Integer coverWidth = entity.getCoverWidth();
        if (coverWidth != null) {
            stmt.bindLong(6, coverWidth);
        }
 
        Integer coverHeight = entity.getCoverHeight();
        if (coverHeight != null) {
            stmt.bindLong(7, coverHeight);
        }
 
        // times is a Long bound as is, so values outside the int range survive, unlike the Integer
        // fields.
        Long times = entity.getTimes();
        if (times != null) {
            stmt.bindLong(8, times);
        }
 
        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(9, payStatus);
        }
 
        // isVideo is bound as its int value, so any integer, not just 0 or 1, is stored unchanged.
        Integer isVideo = entity.getIsVideo();
        if (isVideo != null) {
            stmt.bindLong(10, isVideo);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, MaterialDBInfo entity) {
        // Mirrors the SQLiteStatement overload for greenDAO's statement wrapper; both must use the
        // same positions.
        if(stmt == null || entity == null) return ;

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
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
 
        Integer coverWidth = entity.getCoverWidth();
        if (coverWidth != null) {
            stmt.bindLong(6, coverWidth);
        }
 
        Integer coverHeight = entity.getCoverHeight();
        if (coverHeight != null) {
            stmt.bindLong(7, coverHeight);
        }
 
        Long times = entity.getTimes();
        if (times != null) {
            stmt.bindLong(8, times);
        }
 
        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(9, payStatus);
        }
 
        Integer isVideo = entity.getIsVideo();
        if (isVideo != null) {
            stmt.bindLong(10, isVideo);
        }
    }

    @Override
    public Long getKey(MaterialDBInfo entity) {
        // Null entity yields a null key, which hasKey reports as false.
        if(entity != null) {
            return entity.getIndex();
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
    public boolean hasKey(MaterialDBInfo entity) {
        return getKey(entity) != null;
    }
    

    public SQLiteDatabase getWritableDb(){
       // Unwraps greenDAO's Database to the Android SQLiteDatabase used by the Callable helpers; a
       // raw database of another type makes the cast throw ClassCastException.
       return (SQLiteDatabase)getDatabase().getRawDatabase();
    }

    @Override
    public MaterialDBInfo readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so with offset 5 coverWidth comes from
        // column 10. SQL NULL yields a null field. Integer columns come back through getInt, and
        // times through getLong.
        MaterialDBInfo entity = new MaterialDBInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sortId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // path
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // icon
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // coverWidth
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // coverHeight
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // times
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // payStatus
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // isVideo
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MaterialDBInfo entity, int offset) {
        // Overwrites every field of the given instance, nulls included, in the same column order
        // as the constructor form.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoverWidth(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCoverHeight(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTimes(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPayStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIsVideo(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, giving the id without creating an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(MaterialDBInfo entity, long rowId) {
        // Stores the id SQLite generated on the entity; a rowId of 8 makes getIndex() return 8, so
        // the next update or delete targets that row.
        entity.setIndex(rowId);
        return rowId;
    }

    /**
     * Query metadata whose ordinals equal the readEntity offsets and are one less than the bind
     * positions.
     */
    public static class Properties{
         /**
          * Index is the only primary key, named INDEX as in the CREATE statement.
          */
         public final static Property Index = new Property(0, Long.class, "index", true, "INDEX");
         public final static Property SortId = new Property(1, String.class, "sortId", false, "SORT_ID");
         public final static Property Url = new Property(2, String.class, "url", false, "URL");
         public final static Property Path = new Property(3, String.class, "path", false, "PATH");
         public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
         public final static Property CoverWidth = new Property(5, Integer.class, "coverWidth", false, "COVER_WIDTH");
         public final static Property CoverHeight = new Property(6, Integer.class, "coverHeight", false, "COVER_HEIGHT");
         public final static Property Times = new Property(7, Long.class, "times", false, "TIMES");
         public final static Property PayStatus = new Property(8, Integer.class, "payStatus", false, "PAY_STATUS");
         /**
          * Typed Integer, matching getInt in readEntity and bindLong in bindValues.
          */
         public final static Property IsVideo = new Property(9, Integer.class, "isVideo", false, "IS_VIDEO");
     }

}
