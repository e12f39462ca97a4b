/*
 * Maps CollectMusicInfo entities to an eight-column SQLite table through greenDAO. The static
 * helpers build and run the CREATE TABLE statement. The overridden hooks move data both ways in
 * one fixed column order: bindValues writes entity fields into statement parameters 1 to 8,
 * readEntity and readKey read the same positions back from a cursor, and updateKeyAfterInsert
 * copies the new row id into the entity. getWritableDb exposes the raw Android database so the
 * companion callables can run updates and raw SQL against the table.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.CollectMusicInfo;


import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "COLLECT_MUSIC_INFO".
 */
public class CollectMusicInfoDao extends AbstractDao<CollectMusicInfo, Long> {

    /**
     * Shared by every caller and not final: createTableNamed replaces it with any non-empty name
     * it receives, so its value depends on which table-creation call ran last.
     */
    public static String TABLENAME = "COLLECT_MUSIC_INFO";

    /**
     * Properties of entity CollectMusicInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal matches the column's position in the CREATE TABLE statement and its cursor
         * offset, and the bind index is the ordinal plus one, so MusicSizeKb (ordinal 7) binds at
         * index 8.
         */
        public final static Property MusicId = new Property(0, Long.class, "musicId", true, "MUSIC_ID");
        public final static Property MusicName = new Property(1, String.class, "musicName", false, "MUSIC_NAME");
        public final static Property MusicUrl = new Property(2, String.class, "musicUrl", false, "MUSIC_URL");
        public final static Property MusicTimes = new Property(3, Integer.class, "musicTimes", false, "MUSIC_TIMES");
        public final static Property MusicSize = new Property(4, String.class, "musicSize", false, "MUSIC_SIZE");
        public final static Property MusicAddTime = new Property(5, Long.class, "musicAddTime", false, "MUSIC_ADD_TIME");
        public final static Property Musician = new Property(6, String.class, "musician", false, "MUSICIAN");
        public final static Property MusicSizeKb = new Property(7, Integer.class, "musicSizeKb", false, "MUSIC_SIZE_KB");
    }


    public CollectMusicInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionMusic daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tableName) {
        // Only a non-empty name replaces TABLENAME; a null or empty name leaves it unchanged, yet
        // the statement is still built from the name passed in.
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = buildCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql))
            db.execSQL(sql);
    }

    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        // With ifNotExists true and the default name the statement begins CREATE TABLE IF NOT
        // EXISTS "COLLECT_MUSIC_INFO"; with false, SQLite rejects the statement if the table
        // already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // MUSIC_ID is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an insert
        // with no bound id gets a fresh id that updateKeyAfterInsert then stores back into the
        // entity.
        return "CREATE TABLE " + constraint + "\"" + tableName + "\" (" +
                "\"MUSIC_ID\" INTEGER PRIMARY KEY ," + // 0: musicId
                "\"MUSIC_NAME\" TEXT," + // 1: musicName
                "\"MUSIC_URL\" TEXT," + // 2: musicUrl
                "\"MUSIC_TIMES\" INTEGER," + // 3: musicTimes
                "\"MUSIC_SIZE\" TEXT," + // 4: musicSize
                "\"MUSIC_ADD_TIME\" INTEGER," + // 5: musicAddTime
                "\"MUSICIAN\" TEXT," + // 6: musician
                "\"MUSIC_SIZE_KB\" INTEGER);"; // 7: musicSizeKb
    }

    /**
     * Returns without binding anything when either argument is null. clearBindings first resets
     * every parameter to NULL, so a null field simply stays unbound and is written as NULL;
     * without the reset, a reused statement would keep the previous entity's value in that slot.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, CollectMusicInfo entity) {
        if (null == stmt || null == entity) {
            return;
        }
        stmt.clearBindings();

        Long musicId = entity.getMusicId();
        if (musicId != null) {
            // Leaving the id unbound when it is null lets SQLite assign a new one on insert.
            stmt.bindLong(1, musicId);
        }

        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(2, musicName);
        }

        String musicUrl = entity.getMusicUrl();
        if (musicUrl != null) {
            stmt.bindString(3, musicUrl);
        }

        Integer musicTimes = entity.getMusicTimes();
        if (musicTimes != null) {
            // The Integer value widens to long for binding, and readEntity narrows it back with
            // getInt.
            stmt.bindLong(4, musicTimes);
        }

        String musicSize = entity.getMusicSize();
        if (musicSize != null) {
            stmt.bindString(5, musicSize);
        }

        Long musicAddTime = entity.getMusicAddTime();
        if (musicAddTime != null) {
            stmt.bindLong(6, musicAddTime);
        }

        String musician = entity.getMusician();
        if (musician != null) {
            stmt.bindString(7, musician);
        }

        Integer musicSizeKb = entity.getMusicSizeKb();
        if (musicSizeKb != null) {
            stmt.bindLong(8, musicSizeKb);
        }
    }

    /**
     * Uses the same column order and null handling as the SQLiteStatement overload, but through
     * greenDAO's DatabaseStatement wrapper; the two must stay in step, or rows written through
     * different paths would disagree.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, CollectMusicInfo entity) {
        if (null == stmt || null == entity) {
            return;
        }
        stmt.clearBindings();

        Long musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindLong(1, musicId);
        }

        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(2, musicName);
        }

        String musicUrl = entity.getMusicUrl();
        if (musicUrl != null) {
            stmt.bindString(3, musicUrl);
        }

        Integer musicTimes = entity.getMusicTimes();
        if (musicTimes != null) {
            stmt.bindLong(4, musicTimes);
        }

        String musicSize = entity.getMusicSize();
        if (musicSize != null) {
            stmt.bindString(5, musicSize);
        }

        Long musicAddTime = entity.getMusicAddTime();
        if (musicAddTime != null) {
            stmt.bindLong(6, musicAddTime);
        }

        String musician = entity.getMusician();
        if (musician != null) {
            stmt.bindString(7, musician);
        }

        Integer musicSizeKb = entity.getMusicSizeKb();
        if (musicSizeKb != null) {
            stmt.bindLong(8, musicSizeKb);
        }
    }

    @Override
    public Long getKey(CollectMusicInfo entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getMusicId();
        } else {
            return null;
        }
    }

    /**
     * The entity must be non-null. rowId is the MUSIC_ID that SQLite assigned, because that column
     * aliases the rowid.
     */
    @Override
    public final Long updateKeyAfterInsert(CollectMusicInfo entity, long rowId) {
        entity.setMusicId(rowId);
        return rowId;
    }

    /**
     * offset is the cursor index of MUSIC_ID, the first of eight consecutive columns: at offset 0
     * columns 0 to 7 are read, and at offset 3 columns 3 to 10. SQL NULLs become null fields
     * rather than 0 or empty strings.
     */
    @Override
    public CollectMusicInfo readEntity(Cursor cursor, int offset) {
        CollectMusicInfo entity = new CollectMusicInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // musicId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // musicName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // musicUrl
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // musicTimes
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // musicSize
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // musicAddTime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // musician
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // musicSizeKb
        );
        return entity;
    }

    /**
     * Overwrites every field of the given entity in place, using the same offsets and null rules
     * as the overload that builds a new entity.
     */
    @Override
    public void readEntity(Cursor cursor, CollectMusicInfo entity, int offset) {
        entity.setMusicId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMusicName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMusicUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMusicTimes(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMusicSize(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMusicAddTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setMusician(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMusicSizeKb(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    /**
     * Reads only the key column at offset and returns null when MUSIC_ID is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Returns false both for a null entity and for an entity with no id, because getKey returns
     * null in both cases.
     */
    @Override
    public boolean hasKey(CollectMusicInfo entity) {
        return getKey(entity) != null;
    }

    /**
     * Unwraps greenDAO's Database to the Android SQLiteDatabase used by the companion update and
     * raw-SQL callables. The cast succeeds only when the DAO was built on a wrapper around such a
     * database, such as StandardDatabase.
     */
    public SQLiteDatabase getWritableDb() {
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }
}
