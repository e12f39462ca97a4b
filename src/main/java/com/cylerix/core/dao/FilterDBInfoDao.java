/*
 * Maps FilterDBInfo entities to a ten-column SQLite table keyed by an auto-incremented INDEX
 * column, using greenDAO's AbstractDao. The static create methods produce the table. The two
 * bindValues overloads write an entity's non-null fields into a prepared statement, readEntity
 * rebuilds entities from cursor rows, and updateKeyAfterInsert stores the id SQLite generated. One
 * column order ties buildCreateTableSql, the bind positions, the cursor offsets and the Properties
 * ordinals together, so a column change has to touch all four. The static TABLENAME is written by
 * createTableNamed and read by createTable.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.FilterDBInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "FILTER_DBINFO".
*/
public class FilterDBInfoDao extends AbstractDao<FilterDBInfo, Long> {

    /**
     * Static and reassignable; createTableNamed overwrites it whenever it receives a non-empty
     * name, and createTable reads whatever value is current.
     */
    public static String TABLENAME = "FILTER_DBINFO";

    /**
     * The session goes only to the base class; this DAO has no attachEntity override, so entities
     * are not given a session here.
     */
    public FilterDBInfoDao(org.greenrobot.greendao.internal.DaoConfig config,DaoSessionVideo video) {
        super(config,video);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
       // Uses the current TABLENAME, so a prior createTableNamed call with another name redirects
       // this call to that table.
       createTableNamed(db,ifNotExists,TABLENAME) ;
    }
    /** Creates the underlying database table. */
    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists,String tableName){
        // A null or empty name keeps the previous TABLENAME; any other name replaces it
        // process-wide.
        if(!TextUtils.isEmpty(tableName)){
            TABLENAME = tableName;
        }
        // Built from the argument rather than from TABLENAME.
        String sql = buildCreateTableSql(ifNotExists, tableName);
        if(!TextUtils.isEmpty(sql)){
            db.execSQL(sql);
        }
     }

    /**
     * INDEX is an SQL keyword, so the double quotes are what let it serve as a column name; every
     * other identifier is quoted the same way. The column order here is the one that bindValues
     * and readEntity follow.
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
           return  "CREATE TABLE " + constraint + "\""+tableName+"\" (" + //
                "\"INDEX\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: index
                "\"SORT_ID\" TEXT," + // 1: sortId
                "\"URL\" TEXT," + // 2: url
                "\"NAME\" TEXT," + // 3: name
                "\"ICON\" TEXT," + // 4: icon
                "\"IS_DOWN_LOADED\" INTEGER," + // 5: isDownLoaded
                "\"UPDATE_TIME\" INTEGER," + // 6: updateTime
                "\"LOCAL_PATH\" TEXT," + // 7: localPath
                "\"SORT_TYPE\" TEXT," + // 8: sortType
                "\"PAY_STATUS\" INTEGER" + // 9: payStatus
                ");";
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, FilterDBInfo entity) {

        // Null statement or entity returns without binding anything.
        if (stmt == null || entity == null)return ;

        // A reused statement keeps earlier bindings, so clearing first is what makes each null
        // field below end up as SQL NULL.
        stmt.clearBindings();
 
        Long index = entity.getIndex();
        // When index is null, slot 1 stays NULL and SQLite assigns the next AUTOINCREMENT id on
        // insert.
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
 
        // The boxed Boolean is stored as an INTEGER: true becomes 1 and false becomes 0, while
        // null skips the slot and leaves NULL.
        Boolean isDownLoaded = entity.getIsDownLoaded();
        if (isDownLoaded != null) {
            stmt.bindLong(6, isDownLoaded?1L: 0L);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(8, localPath);
        }
 
        String sortType = entity.getSortType();
        if (sortType != null) {
            stmt.bindString(9, sortType);
        }
 
        // The Integer widens to long for binding; slot 10 is PAY_STATUS, ordinal 9 plus one.
        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(10, payStatus);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, FilterDBInfo entity) {
        // Same mapping as the SQLiteStatement overload, for greenDAO's statement wrapper; the two
        // overloads must be kept identical.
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
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
 
        Boolean isDownLoaded = entity.getIsDownLoaded();
        if (isDownLoaded != null) {
            stmt.bindLong(6, isDownLoaded?1L: 0L);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(8, localPath);
        }
 
        String sortType = entity.getSortType();
        if (sortType != null) {
            stmt.bindString(9, sortType);
        }
 
        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(10, payStatus);
        }
    }

    @Override
    public Long getKey(FilterDBInfo entity) {
        // Null entity gives a null key, which hasKey reports as false.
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
    public boolean hasKey(FilterDBInfo entity) {
        return getKey(entity) != null;
    }
    

    public SQLiteDatabase getWritableDb(){
       // Exposes the Android SQLiteDatabase behind greenDAO's wrapper for the Callable helpers;
       // the cast throws ClassCastException if the wrapper holds a different type.
       return (SQLiteDatabase)getDatabase().getRawDatabase();
    }

    @Override
    public FilterDBInfo readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus their ordinal, so with offset 3 url comes from column 5.
        // Each SQL NULL becomes a null field. isDownLoaded is true for any non-zero stored value,
        // so a 2 also reads as true.
        FilterDBInfo entity = new FilterDBInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sortId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // icon
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isDownLoaded
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // updateTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // localPath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sortType
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // payStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FilterDBInfo entity, int offset) {
        // Refills an existing instance from the same layout, overwriting each field, nulls
        // included.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Uses the same non-zero test as the constructor form, so the stored 1 and 0 come back as
        // true and false.
        entity.setIsDownLoaded(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLocalPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSortType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPayStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the INDEX column at the given offset, giving the key without creating an
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(FilterDBInfo entity, long rowId) {
        // Writes the id SQLite assigned back into the entity; rowId 42 makes getIndex() return 42,
        // so the next update targets that row.
        entity.setIndex(rowId);
        return rowId;
    }

    /**
     * Query metadata; each ordinal matches both the cursor offset and the bind position minus one.
     */
    public static class Properties{
         /**
          * Index is the only primary key, with column name INDEX as quoted in the CREATE
          * statement.
          */
         public final static Property Index = new Property(0, Long.class, "index", true, "INDEX");
         public final static Property SortId = new Property(1, String.class, "sortId", false, "SORT_ID");
         public final static Property Url = new Property(2, String.class, "url", false, "URL");
         public final static Property Name = new Property(3, String.class, "name", false, "NAME");
         public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
         /**
          * Declared as Boolean while the column is INTEGER; the 1/0 conversion happens in
          * bindValues and readEntity.
          */
         public final static Property IsDownLoaded = new Property(5, Boolean.class, "isDownLoaded", false, "IS_DOWN_LOADED");
         public final static Property UpdateTime = new Property(6, Long.class, "updateTime", false, "UPDATE_TIME");
         public final static Property LocalPath = new Property(7, String.class, "localPath", false, "LOCAL_PATH");
         public final static Property SortType = new Property(8, String.class, "sortType", false, "SORT_TYPE");
         public final static Property PayStatus = new Property(9, Integer.class, "payStatus", false, "PAY_STATUS");
     }

}
