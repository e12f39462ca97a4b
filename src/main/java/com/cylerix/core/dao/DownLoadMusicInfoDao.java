/*
 * Maps DownLoadMusicInfo objects to rows of a nine-column table and back, for the greenDAO base
 * class to use when it inserts, loads and queries. The column order is fixed in three places that
 * must agree: the Properties ordinals, the 1-based bind positions in both bindValues overloads,
 * and the cursor offsets in readEntity. The table name lives in a static field shared by all
 * instances, and createTableWithName can replace it. musicId is the key: SQLite fills it in when
 * it is null on insert, and updateKeyAfterInsert copies it back onto the entity.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.DownLoadMusicInfo;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class DownLoadMusicInfoDao extends AbstractDao<DownLoadMusicInfo, Long> {

    /**
     * The field is static and not final, so a rename through createTableWithName affects every
     * instance and every later createTable call, which passes TABLENAME as the name.
     */
    public static String TABLENAME = "DOWN_LOAD_MUSIC_INFO";

    /**
     * Properties of entity DownLoadMusicInfo.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal, and the ordinal plus one gives its bind
         * position. Only MusicId is marked as the primary key, by the fourth argument being true.
         */
        public final static Property MusicId = new Property(0, Long.class, "musicId", true, "MUSIC_ID");
        public final static Property MusicName = new Property(1, String.class, "musicName", false,
                "MUSIC_NAME");
        public final static Property MusicUrl = new Property(2, String.class, "musicUrl", false, "MUSIC_URL");
        public final static Property MusicPath = new Property(3, String.class, "musicPath", false, "MUSIC_PATH");
        public final static Property MusicTimes = new Property(4, Integer.class, "musicTimes", false,
                "MUSIC_TIMES");
        public final static Property MusicSize = new Property(5, String.class, "musicSize", false, "MUSIC_SIZE");
        public final static Property MusicAddTime = new Property(6, Long.class, "musicAddTime", false,
                "MUSIC_ADD_TIME");
        public final static Property MusicWave = new Property(7, String.class, "musicWave", false, "MUSIC_WAVE");
        public final static Property Musician = new Property(8, String.class, "musician", false, "MUSICIAN");
    }


    public DownLoadMusicInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionMusic daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        createTableWithName(db, ifNotExists, TABLENAME);
    }

    /**
     * Replaces the shared TABLENAME when tableName is non-empty, then creates the table under
     * tableName. For example, createTableWithName(db, true, "MUSIC_B") sets TABLENAME to "MUSIC_B"
     * and runs CREATE TABLE IF NOT EXISTS "MUSIC_B" (...).
     */
    public static void createTableWithName(org.greenrobot.greendao.database.Database db, boolean ifNotExists,
                                           String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            TABLENAME = tableName;
        }
        String sql = buildCreateTableSql(ifNotExists, tableName);
        if (!TextUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }
    }

    /**
     * MUSIC_ID is declared INTEGER PRIMARY KEY, so in SQLite it is an alias for the rowid, and a
     * null id on insert gets the next rowid. With ifNotExists set, calling this for a table that
     * already exists does nothing instead of failing.
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tableName) {
        return "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + tableName + "\" ("
                + "\"MUSIC_ID\" INTEGER PRIMARY KEY ," + "\"MUSIC_NAME\" TEXT,"
                + "\"MUSIC_URL\" TEXT," + "\"MUSIC_PATH\" TEXT," + "\"MUSIC_TIMES\" INTEGER,"
                + "\"MUSIC_SIZE\" TEXT," + "\"MUSIC_ADD_TIME\" INTEGER," + "\"MUSIC_WAVE\" TEXT,"
                + "\"MUSICIAN\" TEXT);";
    }


    @Override
    public final void bindValues(SQLiteStatement stmt, DownLoadMusicInfo entity) {
        // A null statement or a null entity binds nothing.
        if (stmt != null && entity != null) {
            // Clearing first makes each field skipped below for being null end up as SQL NULL.
            // Without it, the field would keep the value bound for the previous entity that used
            // this statement.
            stmt.clearBindings();

            Long musicId = entity.getMusicId();
            if (musicId != null) {
                // Positions are 1-based and equal the Properties ordinal plus one; for example,
                // MusicWave has ordinal 7 and binds at position 8.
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

            String musicPath = entity.getMusicPath();
            if (musicPath != null) {
                stmt.bindString(4, musicPath);
            }

            Integer musicTimes = entity.getMusicTimes();
            if (musicTimes != null) {
                // The Integer is unboxed and widened to long, and readEntity reads it back with
                // getInt.
                stmt.bindLong(5, musicTimes);
            }

            String musicSize = entity.getMusicSize();
            if (musicSize != null) {
                stmt.bindString(6, musicSize);
            }

            Long musicAddTime = entity.getMusicAddTime();
            if (musicAddTime != null) {
                stmt.bindLong(7, musicAddTime);
            }

            String musicWave = entity.getMusicWave();
            if (musicWave != null) {
                stmt.bindString(8, musicWave);
            }

            String musician = entity.getMusician();
            if (musician != null) {
                stmt.bindString(9, musician);
            }
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, DownLoadMusicInfo entity) {
        if (stmt != null && entity != null) {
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

            String musicPath = entity.getMusicPath();
            if (musicPath != null) {
                stmt.bindString(4, musicPath);
            }

            Integer musicTimes = entity.getMusicTimes();
            if (musicTimes != null) {
                stmt.bindLong(5, musicTimes);
            }

            String musicSize = entity.getMusicSize();
            if (musicSize != null) {
                stmt.bindString(6, musicSize);
            }

            Long musicAddTime = entity.getMusicAddTime();
            if (musicAddTime != null) {
                stmt.bindLong(7, musicAddTime);
            }

            String musicWave = entity.getMusicWave();
            if (musicWave != null) {
                stmt.bindString(8, musicWave);
            }

            String musician = entity.getMusician();
            if (musician != null) {
                stmt.bindString(9, musician);
            }
        }
    }

    @Override
    public Long getKey(DownLoadMusicInfo entity) {
        // A null entity gives a null key, which hasKey treats as having no key.
        if (entity != null) {
            return entity.getMusicId();
        } else {
            return null;
        }
    }

    /**
     * Used by the update and raw-SQL callables to reach the Android database directly.
     */
    public SQLiteDatabase getWritableDb() {
        // The cast throws ClassCastException if getDatabase().getRawDatabase() returns anything other than a
        // SQLiteDatabase.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    @Override
    public DownLoadMusicInfo readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so with offset 2, musicId
        // is read from column 2 and musician from column 10. Each column that holds NULL becomes
        // null rather than whatever getLong, getInt or getString would return for it.
        DownLoadMusicInfo entity = new DownLoadMusicInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // musicId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // musicName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // musicUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // musicPath
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // musicTimes
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // musicSize
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // musicAddTime
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // musicWave
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // musician
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownLoadMusicInfo entity, int offset) {
        // Overwrites every field of an existing instance, including with null, so a refreshed
        // entity takes on the row's full state.
        entity.setMusicId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMusicName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMusicUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMusicPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMusicTimes(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMusicSize(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMusicAddTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setMusicWave(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMusician(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so the base class can look for a cached instance
        // before reading the rest of the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final Long updateKeyAfterInsert(DownLoadMusicInfo entity, long rowId) {
        // For example, if an entity inserted with a null musicId gets rowid 7 from SQLite, its
        // musicId is set to 7 and 7 is returned; an entity inserted with id 12 gets 12 back.
        entity.setMusicId(rowId);
        return rowId;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean hasKey(DownLoadMusicInfo entity) {
        // An entity whose musicId is null counts as having no key, like a row that has not been
        // inserted yet.
        return getKey(entity) != null;
    }

}
