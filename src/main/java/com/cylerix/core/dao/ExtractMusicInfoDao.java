/*
 * Maps ExtractMusicInfo entities to rows of a 9-column SQLite table and back for greenDAO, and
 * builds no index. The static TABLENAME is shared by every instance and is replaced whenever
 * createTableNamed gets a non-empty name. Writes fill statement slots 1 to 9 in Properties ordinal
 * order through the two bindValues overloads. Reads take the same order from a cursor at a given
 * offset, and updateKeyAfterInsert copies the new row id into the entity.
 */
package com.cylerix.core.dao;

import org.greenrobot.greendao.AbstractDao;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.cylerix.core.dao.model.ExtractMusicInfo;

/**
 * The key is the Long ID column; an entity with a null id has no key.
 */
public class ExtractMusicInfoDao extends AbstractDao<ExtractMusicInfo, Long> {

    /**
     * Mutable and static: createTableNamed overwrites it with any non-empty name, and createTable
     * uses its current value, so a rename carries over to later createTable calls. It starts as
     * EXTRACT_MUSIC_INFO.
     */
    public static String TABLENAME = "EXTRACT_MUSIC_INFO";

    /**
     * Properties of entity ExtractMusicInfo.
    */
    public static class Properties {
        /**
         * Each ordinal gives bind slot ordinal plus 1 and cursor column offset plus ordinal;
         * MusicAddTimeDay, ordinal 8, is slot 9.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "ID");
        public final static org.greenrobot.greendao.Property MusicId = new org.greenrobot.greendao.Property(1, String.class, "musicId", false, "MUSIC_ID");
        public final static org.greenrobot.greendao.Property MusicTitle = new org.greenrobot.greendao.Property(2, String.class, "musicTitle", false, "MUSIC_TITLE");
        public final static org.greenrobot.greendao.Property MusicArt = new org.greenrobot.greendao.Property(3, String.class, "musicArt", false, "MUSIC_ART");
        public final static org.greenrobot.greendao.Property MusicPath = new org.greenrobot.greendao.Property(4, String.class, "musicPath", false, "MUSIC_PATH");
        public final static org.greenrobot.greendao.Property MusicTimes = new org.greenrobot.greendao.Property(5, Integer.class, "musicTimes", false, "MUSIC_TIMES");
        public final static org.greenrobot.greendao.Property MusicSize = new org.greenrobot.greendao.Property(6, String.class, "musicSize", false, "MUSIC_SIZE");
        /**
         * MusicAddTime is Long and read with getLong, while MusicTimes is Integer and read with
         * getInt.
         */
        public final static org.greenrobot.greendao.Property MusicAddTime = new org.greenrobot.greendao.Property(7, Long.class, "musicAddTime", false, "MUSIC_ADD_TIME");
        public final static org.greenrobot.greendao.Property MusicAddTimeDay = new org.greenrobot.greendao.Property(8, String.class, "musicAddTimeDay", false, "MUSIC_ADD_TIME_DAY");
    }


    /**
     * Hands config and session to AbstractDao; getTablename, which the update callable uses, comes
     * from that config rather than from TABLENAME.
     */
    public ExtractMusicInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSessionMusic daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        createTableNamed(db, ifNotExists, TABLENAME);
    }

    /** Creates the underlying database table. */
    public static void createTableNamed(org.greenrobot.greendao.database.Database db, boolean ifNotExists, String tabName) {
        // Both null and "" leave TABLENAME unchanged, while the table SQL still uses tabName as
        // given. No index is created here, so rows may repeat any values other than ID.
        if (!TextUtils.isEmpty(tabName)) {
            TABLENAME = tabName;
        }
        // With ifNotExists true an existing table is left untouched; with false, SQLite throws
        // when the table already exists.
        String createTableSql = buildCreateTableSql(ifNotExists, tabName);
        if (!TextUtils.isEmpty(createTableSql)) {
            db.execSQL(createTableSql);
        }

    }

    /**
     * The column order must match the Properties ordinals, bind slots and readEntity offsets. For
     * tabName MUSIC_B and ifNotExists false, the SQL starts CREATE TABLE "MUSIC_B" (.
     */
    public static String buildCreateTableSql(boolean ifNotExists, String tabName) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        String sql = "CREATE TABLE " + constraint + "\"" + tabName + "\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MUSIC_ID\" TEXT," + // 1: musicId
                "\"MUSIC_TITLE\" TEXT," + // 2: musicTitle
                "\"MUSIC_ART\" TEXT," + // 3: musicArt
                "\"MUSIC_PATH\" TEXT," + // 4: musicPath
                "\"MUSIC_TIMES\" INTEGER," + // 5: musicTimes
                "\"MUSIC_SIZE\" TEXT," + // 6: musicSize
                "\"MUSIC_ADD_TIME\" INTEGER," + // 7: musicAddTime
                "\"MUSIC_ADD_TIME_DAY\" TEXT);"; // 8: musicAddTimeDay
        return sql;
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ExtractMusicInfo entity) {
        // A null statement or entity returns without binding anything.
        if (stmt == null || entity == null) {
            return;
        }
        // Needed because null fields are skipped below: a reused statement would otherwise keep
        // the last entity's value in that slot instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so AUTOINCREMENT assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindString(2, musicId);
        }

        String musicTitle = entity.getMusicTitle();
        if (musicTitle != null) {
            stmt.bindString(3, musicTitle);
        }

        String musicArt = entity.getMusicArt();
        if (musicArt != null) {
            stmt.bindString(4, musicArt);
        }

        String musicPath = entity.getMusicPath();
        if (musicPath != null) {
            stmt.bindString(5, musicPath);
        }

        Integer musicTimes = entity.getMusicTimes();
        if (musicTimes != null) {
            // The Integer is widened to long for binding.
            stmt.bindLong(6, musicTimes);
        }

        String musicSize = entity.getMusicSize();
        if (musicSize != null) {
            stmt.bindString(7, musicSize);
        }

        Long musicAddTime = entity.getMusicAddTime();
        if (musicAddTime != null) {
            stmt.bindLong(8, musicAddTime);
        }

        String musicAddTimeDay = entity.getMusicAddTimeDay();
        if (musicAddTimeDay != null) {
            stmt.bindString(9, musicAddTimeDay);
        }
    }

    /**
     * Uses the same slots and null handling as d, for the org.greenrobot.greendao.database.DatabaseStatement statement. The two methods
     * must change together.
     */
    @Override
    public final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, ExtractMusicInfo entity) {
        // Returns without binding on a null statement or entity, the same as the SQLiteStatement
        // overload.
        if (stmt == null || entity == null) {
            return;
        }
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindString(2, musicId);
        }

        String musicTitle = entity.getMusicTitle();
        if (musicTitle != null) {
            stmt.bindString(3, musicTitle);
        }

        String musicArt = entity.getMusicArt();
        if (musicArt != null) {
            stmt.bindString(4, musicArt);
        }

        String musicPath = entity.getMusicPath();
        if (musicPath != null) {
            stmt.bindString(5, musicPath);
        }

        Integer musicTimes = entity.getMusicTimes();
        if (musicTimes != null) {
            stmt.bindLong(6, musicTimes);
        }

        String musicSize = entity.getMusicSize();
        if (musicSize != null) {
            stmt.bindString(7, musicSize);
        }

        Long musicAddTime = entity.getMusicAddTime();
        if (musicAddTime != null) {
            stmt.bindLong(8, musicAddTime);
        }

        String musicAddTimeDay = entity.getMusicAddTimeDay();
        if (musicAddTimeDay != null) {
            stmt.bindString(9, musicAddTimeDay);
        }
    }

    @Override
    public Long getKey(ExtractMusicInfo entity) {
        // A null entity gives a null key, so hasKey returns false instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Lets greenDAO change entities in place, as updateKeyAfterInsert and the three-argument
        // readEntity do.
        return true;
    }

    @Override
    public boolean hasKey(ExtractMusicInfo entity) {
        // False for a null entity and for one whose id is null.
        return getKey(entity) != null;
    }

    /**
     * The update and execSQL callables in this package reach the raw Android database through this
     * cast.
     */
    public SQLiteDatabase getWritableDb() {
        // Throws ClassCastException if getDatabase().getRawDatabase() is not a SQLiteDatabase.
        return (SQLiteDatabase) getDatabase().getRawDatabase();
    }

    @Override
    public ExtractMusicInfo readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields instead of 0; for offset 2, id comes from cursor column
        // 2 and musicAddTimeDay from column 10.
        ExtractMusicInfo entity = new ExtractMusicInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // musicId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // musicTitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // musicArt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // musicPath
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // musicTimes
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // musicSize
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // musicAddTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // musicAddTimeDay
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ExtractMusicInfo entity, int offset) {
        // Overwrites all nine fields of the passed entity, including id, and sets a field to null
        // where its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMusicId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMusicTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMusicArt(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMusicPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMusicTimes(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMusicSize(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMusicAddTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setMusicAddTimeDay(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column at offset; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public final Long updateKeyAfterInsert(ExtractMusicInfo entity, long rowId) {
        // The row id of a table with an INTEGER PRIMARY KEY equals ID, so storing it here makes
        // getKey return the new key.
        entity.setId(rowId);
        return rowId;
    }

}
