/*
 * Maps StickerDBInfo entities to a twelve-column SQLite table through greenDAO; no index is
 * created. The static methods build and run the CREATE TABLE SQL, bindValues writes an entity's
 * fields to statement positions 1 to 12, and the readEntity methods rebuild entities from cursor
 * columns starting at an offset; all three follow the Properties ordinals. The key is the INDEX
 * column, a Long that SQLite assigns on insert and updateKeyAfterInsert copies back. TABLENAME is
 * a mutable static that createTableNamed overwrites. getWritableDb hands the raw database to this
 * package's callables, and clearCaches empties greenDAO's cached entities.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.StickerDBInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class StickerDBInfoDao extends AbstractDao<StickerDBInfo, Long> {
    /**
     * Not final: createTableNamed replaces it with any non-empty name, and createTable passes the
     * current value, so later createTable calls reuse the last name set.
     */
    public static String TABLENAME = "STICKER_DBINFO";

    public StickerDBInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionVideo daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Delegates with the current TABLENAME rather than a fixed name.
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // Only a non-empty name replaces the shared field; the CREATE TABLE statement is built
        // from the argument either way.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = buildCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * INDEX is an SQL keyword, which is why each column name is double-quoted. With ifNotExists
     * false, running this against an existing table fails. SORT_ID and SUB_SORT_ID are TEXT
     * columns, matching the String fields bound with bindString.
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        return "CREATE TABLE " + constraint + "\"" + tableName + "\" (" +
                "\"INDEX\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: index
                "\"SORT_ID\" TEXT," + // 1: sortId
                "\"URL\" TEXT," + // 2: url
                "\"NAME\" TEXT," + // 3: name
                "\"ICON\" TEXT," + // 4: icon
                "\"STATIC_ICON\" TEXT," + // 5: staticIcon
                "\"IS_DOWN_LOADED\" INTEGER," + // 6: isDownLoaded
                "\"UPDATE_TIME\" INTEGER," + // 7: updateTime
                "\"LOCAL_PATH\" TEXT," + // 8: localPath
                "\"PAY_STATUS\" INTEGER," + // 9: payStatus
                "\"SUB_SORT_ID\" TEXT," + // 10: subSortId
                "\"IS_DEL\" INTEGER);"; // 11: isDel
    }

    /**
     * Binds all twelve fields at positions 1 to 12 in Properties order. clearBindings runs first
     * so a reused statement never carries a previous entity's value into a position whose field is
     * null here; that position stays NULL. A null index inserts NULL into INDEX, so SQLite assigns
     * the key.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, StickerDBInfo entity) {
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
            // The Boolean is stored as an integer: true binds 1, false binds 0, and null leaves
            // the column NULL.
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

        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(10, payStatus);
        }

        String subSortId = entity.getSubSortId();
        if (subSortId != null) {
            stmt.bindString(11, subSortId);
        }

        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(12, isDel);
        }
    }

    /**
     * Same binding as the SQLiteStatement variant for greenDAO's DatabaseStatement; both must
     * change together when a column is added or reordered.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, StickerDBInfo entity) {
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

        Integer payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(10, payStatus);
        }

        String subSortId = entity.getSubSortId();
        if (subSortId != null) {
            stmt.bindString(11, subSortId);
        }

        Integer isDel = entity.getIsDel();
        if (isDel != null) {
            stmt.bindLong(12, isDel);
        }
    }

    /**
     * The INDEX field is the key; a null entity or one not yet inserted gives null, so hasKey
     * returns false.
     */
    @Override
    public Long getKey(StickerDBInfo entity) {
        if (entity != null) {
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
    public boolean hasKey(StickerDBInfo entity) {
        return getKey(entity) != null;
    }

    /**
     * The cast holds only when the DAO's Database wraps a framework SQLiteDatabase; the exec and
     * update callables run their SQL through this handle.
     */
    public SQLiteDatabase getWritableDb() {
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    /**
     * Reads twelve consecutive columns from offset, so the same code works for this table's
     * columns inside a joined cursor. Example: with offset 0, IS_DOWN_LOADED is column 6, and
     * getShort != 0 turns a stored 1 into true, 0 into false and any other non-zero value into
     * true. A NULL column becomes a null field rather than 0 or false.
     */
    @Override
    public StickerDBInfo readEntity(Cursor cursor, int offset) {
        StickerDBInfo entity = new StickerDBInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sortId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // icon
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // staticIcon
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isDownLoaded
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // updateTime
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // localPath
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // payStatus
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // subSortId
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        return entity;
    }

    /**
     * Refreshes an existing entity in place with the same column layout and NULL handling as the
     * constructor variant, including the non-zero test for isDownLoaded.
     */
    @Override
    public void readEntity(Cursor cursor, StickerDBInfo entity, int offset) {
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStaticIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsDownLoaded(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setUpdateTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLocalPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPayStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setSubSortId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsDel(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
    }

    /**
     * Copies the rowid SQLite assigned on insert into the INDEX field, so later updates or deletes
     * of that object address its row.
     */
    @Override
    public final Long updateKeyAfterInsert(StickerDBInfo entity, long rowId) {
        entity.setIndex(rowId);
        return rowId;
    }

    /**
     * The key is read from the first column of this entity's block, the same position readEntity
     * uses for index.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Clears the cached entities of this DAO.
     */
    public void clearCaches() {
        // Both scopes are inherited from AbstractDao and can be null when the DAO runs without an
        // identity scope, hence the checks. After clearing, loads build new entity objects from
        // the cursor instead of returning instances cached by key.
        if (identityScope != null) {
            identityScope.clear();
        }
        if (identityScopeLong != null) {
            identityScopeLong.clear();
        }
    }

    /**
     * Each ordinal equals the cursor offset in readEntity and is one less than the bind position
     * in bindValues; Index is the only primary-key property.
     */
    public static class Properties {
        public final static Property Index = new Property(0, Long.class, "index", true, "INDEX");
        public final static Property SortId = new Property(1, String.class, "sortId", false, "SORT_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
        public final static Property StaticIcon = new Property(5, String.class, "staticIcon", false, "STATIC_ICON");
        /**
         * Declared Boolean, but the table stores it as INTEGER 1 or 0, so raw SQL filters on this
         * column must compare against numbers.
         */
        public final static Property IsDownLoaded = new Property(6, Boolean.class, "isDownLoaded", false, "IS_DOWN_LOADED");
        public final static Property UpdateTime = new Property(7, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property LocalPath = new Property(8, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property PayStatus = new Property(9, Integer.class, "payStatus", false, "PAY_STATUS");
        public final static Property SubSortId = new Property(10, String.class, "subSortId", false, "SUB_SORT_ID");
        public final static Property IsDel = new Property(11, Integer.class, "isDel", false, "IS_DEL");
    }

}
