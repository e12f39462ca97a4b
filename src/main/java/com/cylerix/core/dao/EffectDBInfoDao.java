/*
 * Maps EffectDBInfo objects to rows of an eleven-column SQLite table and back for the greenDAO
 * base class. createTable and createTableNamed run the CREATE TABLE text built by createTableSql.
 * The two bindValues overloads write fields into a prepared statement by 1-based index, and the
 * readEntity overloads and readKey read them from a cursor by 0-based offset. The Boolean download
 * flag is kept as an INTEGER 1 or 0. Column order, Properties ordinals, bind indices and cursor
 * offsets must all stay in step, and TABLENAME is one static value shared by every instance.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.EffectDBInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "EFFECT_DBINFO".
 */
public class EffectDBInfoDao extends AbstractDao<EffectDBInfo, Long> {

    /**
     * Static and not final: createTableNamed replaces it with any non-empty custom name, and all
     * later reads of TABLENAME return that name.
     */
    public static String TABLENAME = "EFFECT_DBINFO";

    /**
     * Properties of entity EffectDBInfo.
     */
    public static class Properties {
        /**
         * Ordinal n is read at offset+n and bound at index n+1, so PayStatus at ordinal 10 is
         * bound at 11; only Index carries the primary-key flag.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "INDEX");
        public final static Property SortId = new Property(1, String.class, "sortId", false, "SORT_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
        public final static Property StaticIcon = new Property(5, String.class, "staticIcon", false, "STATIC_ICON");
        public final static Property IsDownLoaded = new Property(6, Boolean.class, "isDownLoaded", false, "IS_DOWN_LOADED");
        public final static Property UpdateTime = new Property(7, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property LocalPath = new Property(8, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property SortType = new Property(9, String.class, "sortType", false, "SORT_TYPE");
        public final static Property PayStatus = new Property(10, Integer.class, "payStatus", false, "PAY_STATUS");
    }

    public EffectDBInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionVideo daoSession) {
        super(config, daoSession);
    }

    /**
     * 创建表
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Uses whatever TABLENAME holds now, so after createTableNamed has set a custom name this
        // call creates the table under that name.
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // A null or empty name leaves TABLENAME unchanged.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = createTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * 创建表sql
     *
     * @param tableName   自定义表名
     */
    public static String createTableSql(boolean ifNotExists, String tableName) {
        // INDEX is an SQL keyword, so the column name only works quoted as here. AUTOINCREMENT on
        // the rowid alias makes SQLite hand out ids larger than any used before, so ids of deleted
        // rows are not given again; an insert with INDEX unbound gets such an id.
        return "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" (" +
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
                "\"PAY_STATUS\" INTEGER);"; // 10: payStatus
    }

    /**
     * Binds the entity's non-null columns to an Android statement.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, EffectDBInfo entity) {
        // A null statement or entity returns with nothing cleared or bound.
        if (stmt == null || entity == null) {
            return;
        }
        // Resets all parameters to NULL first, so each null field skipped below is written as NULL
        // instead of a value left from a previous entity bound on the same statement.
        stmt.clearBindings();

        // A null index leaves parameter 1 as NULL, letting SQLite assign the key on insert;
        // updateKeyAfterInsert stores it back.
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
            // The Boolean is stored as 1 for true and 0 for false in the INTEGER column
            // IS_DOWN_LOADED; a null Boolean stays NULL.
            stmt.bindLong(7, isDownLoaded ? 1L : 0L);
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

        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(11, payStatus);
        }
    }

    /**
     * Binds the entity's non-null columns to a library statement.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, EffectDBInfo entity) {
        // Mirrors the SQLiteStatement overload through greenDAO's DatabaseStatement, with the same
        // indices and the same true to 1, false to 0 mapping.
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
            stmt.bindLong(7, isDownLoaded ? 1L : 0L);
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

        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(11, payStatus);
        }
    }

    /**
     * Returns the entity's primary key, or null for a null entity.
     */
    @Override
    public Long getKey(EffectDBInfo entity) {
        // Gives null for a null entity or one whose index has not been set, so hasKey then reports
        // false.
        if (entity != null) {
            return entity.getIndex();
        }
        return null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // true: every column has a setter on the entity, which the three-argument readEntity and
        // updateKeyAfterInsert rely on.
        return true;
    }

    @Override
    public boolean hasKey(EffectDBInfo entity) {
        return getKey(entity) != null;
    }

    public SQLiteDatabase getWritableDb() {
        // The cast only works when the wrapped raw database is an android SQLiteDatabase, else
        // ClassCastException; EffectDBInfoDao$1 and $2 use it.
        return (SQLiteDatabase) this.getDatabase().getRawDatabase();
    }

    /**
     * Creates an entity from the cursor row, starting at the given column offset.
     */
    @Override
    public EffectDBInfo readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull so SQL NULL becomes a null field. getShort(...) != 0
        // turns 1 into true and 0 into false, and any other non-zero value also reads true. With
        // offset 3, index comes from column 3 and payStatus from column 13.
        EffectDBInfo entity = new EffectDBInfo(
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
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // payStatus
        );
        return entity;
    }

    /**
     * Fills an existing entity from the cursor row, starting at the given column offset.
     */
    @Override
    public void readEntity(Cursor cursor, EffectDBInfo entity, int offset) {
        // Replaces every field of the given object, the key too, from the same column positions as
        // the constructor call above.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStaticIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Same flag rule as above: NULL gives null, 0 gives false, any non-zero value gives true.
        entity.setIsDownLoaded(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setUpdateTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLocalPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSortType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPayStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
    }

    /**
     * Reads the primary key from the cursor row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the first column of the entity's block, so offset must point at INDEX.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Stores the row id assigned on insert as the entity's key.
     */
    @Override
    public final Long updateKeyAfterInsert(EffectDBInfo entity, long rowId) {
        // rowId is the id SQLite assigned, equal to the stored INDEX since that column is the
        // rowid alias; storing it lets later updates or deletes of this object target its row.
        entity.setIndex(rowId);
        return rowId;
    }
}
