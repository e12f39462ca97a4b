/*
 * Maps TextFontDBInfo entities to rows of an SQLite table for greenDAO. Properties fixes the
 * fourteen columns and their ordinals, buildCreateTableSql declares them in that order, bindValues
 * writes parameters 1 to 14, and readEntity reads cursor columns offset+0 to offset+13. Every one
 * of these must change in step when a column is added or moved. The key field is index, filled by
 * AUTOINCREMENT and copied back by updateKeyAfterInsert. The boolean isDownLoaded is stored as an
 * INTEGER 1 or 0, and getWritableDb hands the raw Android database to the Callable helpers.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.TextFontDBInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class TextFontDBInfoDao extends AbstractDao<TextFontDBInfo, Long> {
    /**
     * This field is static and not final. createTableNamed replaces it for every instance when
     * given a non-empty name, and createTable later reads whatever value was set last.
     */
    public static String TABLENAME = "TEXT_FONT_DBINFO";

    /**
     * Each Property's ordinal is its zero-based column position: bindValues binds at ordinal+1 and
     * readEntity reads at offset+ordinal. For example, LocalPath has ordinal 8, is bound at
     * parameter 9 and is read at offset+8.
     */
    public static class Properties {
        /**
         * INDEX is an SQL keyword, so the column works only because buildCreateTableSql
         * double-quotes every identifier. Index is the only property flagged as the primary key.
         */
        public static final Property Index = new Property(0, Long.class, "index", true, "INDEX");
        public static final Property FontId = new Property(1, Integer.class, "fontId", false, "FONT_ID");
        public static final Property SortId = new Property(2, String.class, "sortId", false, "SORT_ID");
        public static final Property Url = new Property(3, String.class, "url", false, "URL");
        public static final Property Name = new Property(4, String.class, "name", false, "NAME");
        public static final Property Icon = new Property(5, String.class, "icon", false, "ICON");
        /**
         * The Boolean field maps to an INTEGER column, because SQLite has no separate boolean
         * type.
         */
        public static final Property IsDownLoaded = new Property(6, Boolean.class, "isDownLoaded", false, "IS_DOWN_LOADED");
        public static final Property UpdateTime = new Property(7, Long.class, "updateTime", false, "UPDATE_TIME");
        public static final Property LocalPath = new Property(8, String.class, "localPath", false, "LOCAL_PATH");
        public static final Property PayStatus = new Property(9, Integer.class, "payStatus", false, "PAY_STATUS");
        public static final Property FontLan = new Property(10, String.class, "fontLan", false, "FONT_LAN");
        public static final Property FontSource = new Property(11, Integer.class, "fontSource", false, "FONT_SOURCE");
        public static final Property FontShow = new Property(12, Integer.class, "fontShow", false, "FONT_SHOW");
        public static final Property OrderIndex = new Property(13, Integer.class, "orderIndex", false, "ORDER_INDEX");
    }

    public TextFontDBInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionVideo daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Creates the table under the current static TABLENAME, which an earlier createTableNamed
        // call may have changed.
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        // The SQL uses the tableName parameter, not TABLENAME, so the two agree only when
        // tableName was non-empty.
        String sql = buildCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * When ifNotExists is true, an existing table is left alone instead of SQLite raising an
     * error. For example, (false, "F") yields CREATE TABLE "F" ("INDEX" INTEGER PRIMARY KEY
     * AUTOINCREMENT ,... and continues to "ORDER_INDEX" INTEGER);. The column order here is the
     * order bindValues and readEntity assume.
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        return "CREATE TABLE " + constraint + "\"" + tableName + "\" (" +
                "\"INDEX\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: index
                "\"FONT_ID\" INTEGER," + // 1: fontId
                "\"SORT_ID\" TEXT," + // 2: sortId
                "\"URL\" TEXT," + // 3: url
                "\"NAME\" TEXT," + // 4: name
                "\"ICON\" TEXT," + // 5: icon
                "\"IS_DOWN_LOADED\" INTEGER," + // 6: isDownLoaded
                "\"UPDATE_TIME\" INTEGER," + // 7: updateTime
                "\"LOCAL_PATH\" TEXT," + // 8: localPath
                "\"PAY_STATUS\" INTEGER," + // 9: payStatus
                "\"FONT_LAN\" TEXT," + // 10: fontLan
                "\"FONT_SOURCE\" INTEGER," + // 11: fontSource
                "\"FONT_SHOW\" INTEGER," + // 12: fontShow
                "\"ORDER_INDEX\" INTEGER);"; // 13: orderIndex
    }

    /**
     * Fills a prepared statement in column order and skips null fields, which leaves their
     * parameters NULL. A null statement or a null entity makes the method return without binding
     * anything.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, TextFontDBInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        // Statements are reused, so clearing is required. Without it, a skipped null field would
        // keep the value bound for the previous entity; for example, a null icon would inherit the
        // last row's icon.
        stmt.clearBindings();

        Long index = entity.getIndex();
        // A null index leaves parameter 1 NULL, so on insert SQLite assigns the next AUTOINCREMENT
        // key.
        if (index != null) {
            stmt.bindLong(1, index);
        }

        Integer fontId = entity.getFontId();
        if (fontId != null) {
            stmt.bindLong(2, fontId);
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
            // true is stored as 1 and false as 0, and a null Boolean is left NULL rather than
            // being treated as false.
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

        String fontLan = entity.getFontLan();
        if (fontLan != null) {
            stmt.bindString(11, fontLan);
        }

        // Integer fields are widened to long for bindLong, and every one of their columns is
        // declared INTEGER.
        Integer fontSource = entity.getFontSource();
        if (fontSource != null) {
            stmt.bindLong(12, fontSource);
        }

        Integer fontShow = entity.getFontShow();
        if (fontShow != null) {
            stmt.bindLong(13, fontShow);
        }

        Integer orderIndex = entity.getOrderIndex();
        if (orderIndex != null) {
            stmt.bindLong(14, orderIndex);
        }
    }

    /**
     * Produces the same bindings as the SQLiteStatement overload through greenDAO's
     * DatabaseStatement wrapper, so both overloads must change together.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, TextFontDBInfo entity) {
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }

        Integer fontId = entity.getFontId();
        if (fontId != null) {
            stmt.bindLong(2, fontId);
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
            // Uses the same encoding as the other overload: 1 for true, 0 for false, and NULL when
            // the field is null.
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

        String fontLan = entity.getFontLan();
        if (fontLan != null) {
            stmt.bindString(11, fontLan);
        }

        Integer fontSource = entity.getFontSource();
        if (fontSource != null) {
            stmt.bindLong(12, fontSource);
        }

        Integer fontShow = entity.getFontShow();
        if (fontShow != null) {
            stmt.bindLong(13, fontShow);
        }

        Integer orderIndex = entity.getOrderIndex();
        if (orderIndex != null) {
            stmt.bindLong(14, orderIndex);
        }
    }

    /**
     * Returns null for a null entity or for one whose index is unset; hasKey builds on this
     * result.
     */
    @Override
    public Long getKey(TextFontDBInfo entity) {
        if (entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    /**
     * Casts greenDAO's wrapper to the Android SQLiteDatabase, which TextFontDBInfoDao$1 and $2
     * call update and execSQL on. If the raw database is not an SQLiteDatabase, the cast throws
     * ClassCastException.
     */
    public SQLiteDatabase getWritableDb() {
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }
    /**
     * @inheritdoc
     */
    @Override
    public TextFontDBInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one row, mapping SQL NULL to null for each field. The offset is
        // where this entity's columns begin, so with offset 2 the fontLan value comes from column
        // 12.
        TextFontDBInfo entity = new TextFontDBInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // fontId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sortId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isDownLoaded
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // updateTime
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // localPath
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // payStatus
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fontLan
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // fontSource
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // fontShow
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // orderIndex
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, TextFontDBInfo entity, int offset) {
        // Overwrites every field of an existing entity, setting a field to null wherever its
        // column is NULL rather than keeping the old value.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFontId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSortId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // This uses the same rule as the constructor path: NULL gives null, 0 gives false, and any
        // other value gives true.
        entity.setIsDownLoaded(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setUpdateTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLocalPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPayStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setFontLan(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFontSource(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setFontShow(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setOrderIndex(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the INDEX column at offset, and returns null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(TextFontDBInfo entity, long rowId) {
        // The rowId comes from the insert. INDEX is declared INTEGER PRIMARY KEY, which in SQLite
        // makes it the rowid, so the entity now carries its generated key.
        entity.setIndex(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean isEntityUpdateable() {
        // Returns true, so entities of this type can be updated and refreshed in place.
        return true;
    }

    @Override
    public boolean hasKey(TextFontDBInfo entity) {
        // Returns false for a null entity or for one with a null index, such as a font record that
        // has not been inserted yet.
        return getKey(entity) != null;
    }

}
