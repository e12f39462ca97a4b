/*
 * Keeps one SQLite table of draft records. Each row holds a draft's data path, day, sub id, copy
 * counter, name and type. A lazily created singleton owns the DraftDbHelper, which init supplies
 * and release closes. Rows are written from IShortVideoInfo objects after the draft's own save(),
 * and turned back into objects through DraftInfoFactory in readFromCursor. Adding or deleting a
 * draft starts a background recount that reads every row again through getAll.
 */
package draft.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylerix.core.agent.PosterBehaviorEvent;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.module.CoreService;
import com.cylerix.draft.data.IShortVideoInfo;
import com.cylerix.draft.data.ShortBatchImp;
import com.cylerix.draft.data.ShortTemplateImp;
import com.cylerix.draft.data.ShortVideoInfoImp;

import java.util.ArrayList;
import java.util.List;

import app.editor.draft.DraftInfoFactory;
import app.share.SafeParser;
import app.share.TimeFormats;
import app.editor.log.UiLogger;
import task.TaskRunner;

public class DraftStore {
    /**
     * Null until init(context) runs, and again after release(). Most operations check it and
     * return -1, null or an empty list. nextSubId does not check it; its catch then returns 1.
     */
    public DraftDbHelper dbHelper;
    public static DraftStore instance;

    /**
     * Drops any existing draftInfo table, so calling it discards every stored draft. The column
     * order matters: readFromCursor reads _data at position 3, and insertAndGetId reads _id at
     * position 0.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS draftInfo");

        db.execSQL("CREATE TABLE draftInfo (" +
                "_id INTEGER PRIMARY KEY," +
                "_ctime LONG ," +
                "_ver INTEGER  ," +
                "_data TEXT ," +
                "_date INTEGER ," +
                "_subId INTEGER ," +
                "_copySubId INTEGER ," +
                "_name TEXT  ," +
                "_type INTEGER default 0)");
    }

    /**
     * Called by the migration to version 8; rows that already exist get _type 0 from the column
     * default.
     */
    public static void addTypeColumn(SQLiteDatabase db) {
        // 修改表
        String sql = "ALTER TABLE draftInfo ADD COLUMN _type INTEGER default 0";
        db.execSQL(sql);
    }

    /**
     * The returned store can do nothing useful until init has given it a helper.
     */
    public static DraftStore getInstance() {
        if (instance == null) {
            instance = new DraftStore();
        }
        return instance;
    }

    /**
     * Closes the shared connection and clears the singleton, so the next getInstance builds a new
     * store that needs init again.
     */
    public void release() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        instance = null;
    }

    /**
     * Duplicates a draft as a new row and returns the row id from SQLiteDatabase.insert, or -1.
     * For example, if the source "Trip" has copySubId 2, then newId is 3 and the copy row is named
     * "Trip(03)" with _copySubId 0. The source is then saved with copySubId 3, so its next copy
     * becomes "Trip(04)".
     */
    public long insert(IShortVideoInfo info) {
        if (dbHelper == null) {
            return -1;
        }

        int ver = -1;
        String base_path = null;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            IShortVideoInfo clone = null;
            // Any other implementation leaves clone null, so clone.save() throws and the catch
            // returns -1.
            if (info instanceof ShortVideoInfoImp) {
                clone = ((ShortVideoInfoImp) info).clone();
            } else if (info instanceof ShortTemplateImp) {
                clone = ((ShortTemplateImp) info).clone();
            } else if (info instanceof ShortBatchImp) {
                clone = ((ShortBatchImp) info).clone();
            }
            clone.save();
            // The row stores the clone's base path read after its save, not the source's path.
            base_path = clone.getBasePath();
            ContentValues values = new ContentValues();

            ver = clone.getVer();
            values.put("_ver", ver);
            values.put("_data", base_path);
            // Copies get the current time as their creation time, so they sort first in getAll.
            long now = System.currentTimeMillis();
            values.put("_ctime", now);
            values.put("_date", clone.getDate());
            values.put("_subId", clone.getSubId());
            int newId = clone.getCopySubId() + 1;
            values.put("_copySubId", 0);
            String name = String.format("%s(%02d)", clone.getName(), newId);
            values.put("_name", name);
            values.put("_type", info.getType());

            long ret = db.insert("draftInfo", null, values);

            // Bumping the source's counter and writing it back through update keeps later copies
            // numbered upward.
            info.setCopySubId(newId);
            update(info);
            reportAsync();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the number of rows deleted (0 for an unknown id), or -1 without a helper. The count
     * refresh runs in the background.
     */
    public int deleteById(int id) {
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int ret = deleteRow(db, id);
            reportAsync();
            return ret;
        }
        return -1;
    }

    /**
     * Leaves db open: it is the helper's shared connection, closed only by release().
     */
    public final int deleteRow(SQLiteDatabase db, int id) {
        return db.delete("draftInfo", "_id = ?", new String[]{Integer.toString(id)});
    }

    /**
     * Rows come newest creation first. Rows the factory cannot turn into a draft are skipped, and
     * an exception returns whatever was collected before it.
     */
    public ArrayList<IShortVideoInfo> getAll() {
        if (dbHelper == null) {
            return new ArrayList<IShortVideoInfo>();
        }

        ArrayList<IShortVideoInfo> infos = new ArrayList<IShortVideoInfo>();
        try {
            infos = new ArrayList<IShortVideoInfo>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("draftInfo", null, null, null, null, null, "_ctime desc ");
            if (isEmpty((AbstractWindowedCursor) cursor)) {
                return new ArrayList<IShortVideoInfo>();
            }
            if (cursor != null && cursor.getCount() > 0) {
                // Checking isOpen stops the read if release closes the connection mid-iteration.
                while (db.isOpen() && cursor.moveToNext()) {
                    IShortVideoInfo info = readFromCursor(cursor);
                    if (info != null) {
                        infos.add(info);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UiLogger.logLink("IShortVideoInfo getAll " + infos.size());
        return infos;
    }

    /**
     * Same as getAll().size(), so every draft is built just to be counted.
     */
    public int count() {
        ArrayList<IShortVideoInfo> list = getAll();
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Finds the row with the highest _id for the same day and type and returns its subId plus 1;
     * for example, a last subId of 4 gives 5. Returns 1 when nothing matches, when that row cannot
     * be read, or on any exception.
     */
    public int nextSubId(int date, int type) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("draftInfo", null, "_date = ? and _type = ?",
                    new String[]{Integer.toString(date), Integer.toString(type)}, null, null, "_id desc ");
            if (cursor != null) {
                if (isEmpty((AbstractWindowedCursor) cursor)) {
                    return 1;
                }
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    IShortVideoInfo info = readFromCursor(cursor);
                    if (info != null) {
                        cursor.close();
                        return info.getSubId().intValue() + 1;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Uses the application context so the helper does not hold a shorter-lived one. A second call
     * keeps the existing helper.
     */
    public void init(Context context) {

        if (context == null) {
            return;
        }
        if (dbHelper == null) {
            dbHelper = new DraftDbHelper(context.getApplicationContext());
        }
    }

    /**
     * Names the draft, saves it and inserts its row. It then returns the _id of the row with the
     * latest _ctime: -1 without a helper or on error, -2 if that row cannot be read.
     */
    public int insertAndGetId(IShortVideoInfo info) {

        if (dbHelper == null) {
            return -1;
        }

        String base_path = null;

        // Today as an eight-digit yyyyMMdd integer; sub ids restart at 1 for each new day and
        // type.
        final int date = SafeParser.toInt(TimeFormats.formatTimestamp(System.currentTimeMillis(), "yyyyMMdd"));
        int newId = nextSubId(date, info.getType());
        String mark = "%s-%02d";
        // With newId 3, the mark is the date, a dash and "03". Types 1 to 3 put the draft's
        // current name in front of it; all other types use the mark alone.
        mark = String.format(mark, date, newId);
        String name = mark;
        // these draft types keep their own name as a prefix
        if (info.getType() == 1
                || info.getType() == 2
                || info.getType() == 3) {
            name = info.getName() + mark;
        }
        info.setName(name);
        info.setSubId(newId);
        info.setDate(date);

        try {
            info.save();
            base_path = info.getBasePath();

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            int ver = info.getVer();
            values.put("_ver", ver);
            values.put("_data", base_path);
            // _ctime is the draft's own create time, not the time of insertion.
            long now = info.getCreateTime();
            values.put("_ctime", now);
            values.put("_date", date);
            values.put("_subId", newId);
            values.put("_copySubId", info.getCopySubId());
            values.put("_name", name);
            values.put("_type", info.getType());
            db.insert("draftInfo", null, values);

            int ret = -2;
            // The limit "0, 1" takes only the newest row by _ctime. That is the row just inserted
            // only when no other row has a later create time.
            Cursor cursor = db.query("draftInfo", null, null, null, null, null, "_ctime desc ", "0, 1");
            if (cursor != null) {
                if (isEmpty((AbstractWindowedCursor) cursor)) {
                    return -2;
                }
                if (db.isOpen() && cursor.moveToNext()) {
                    ret = cursor.getInt(0);
                    cursor.close();
                }
            }
            reportAsync();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns null without a helper, when no row has this id, when the factory rejects the row, or
     * on error.
     */
    public IShortVideoInfo getById(int id) {
        if (dbHelper == null) {
            return null;
        }
        IShortVideoInfo info = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("draftInfo", null, "_id = ?", new String[]{Integer.toString(id)}, null, null, null);
            if (cursor != null) {
                if (isEmpty((AbstractWindowedCursor) cursor)) {
                    return null;
                }
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    info = readFromCursor(cursor);
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns null when the row holds a different kind of draft.
     */
    public ShortVideoInfoImp getShortVideoById(int id) {
        IShortVideoInfo isvi = getById(id);
        if (isvi instanceof ShortVideoInfoImp) {
            return (ShortVideoInfoImp) isvi;
        }
        return null;
    }

    public ShortTemplateImp getTemplateById(int id) {
        IShortVideoInfo isvi = getById(id);
        if (isvi instanceof ShortTemplateImp) {
            return (ShortTemplateImp) isvi;
        }
        return null;
    }

    /**
     * Position 3 is _data in createTable's column order. The factory picks the concrete class from
     * _type and may return null, which getAll and nextSubId treat as an unreadable row.
     */
    public final IShortVideoInfo readFromCursor(Cursor cursor) {
        final String rawData = cursor.getString(3);

        int type = cursor.getInt(cursor.getColumnIndex("_type"));
        IShortVideoInfo info = null;
        info = DraftInfoFactory.create(type, rawData);
        if (info == null) {
            return info;
        }
        // Keeps the raw string on the draft, then copies each stored column except _ver onto it.
        info.setRawData(rawData);

        if (info != null) {
            info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            info.setDate(cursor.getInt(cursor.getColumnIndex("_date")));
            info.setSubId(cursor.getInt(cursor.getColumnIndex("_subId")));
            info.setCreateTime(cursor.getLong(cursor.getColumnIndex("_ctime")));
            info.setCopySubId(cursor.getInt(cursor.getColumnIndex("_copySubId")));
            info.setName(cursor.getString(cursor.getColumnIndex("_name")));
            info.setType(type);

            if (info instanceof ShortVideoInfoImp) {
                ShortVideoInfoImp s = (ShortVideoInfoImp) info;
                loadScenes(s);
            }
        }
        return info;
    }

    /**
     * Posts the draft-add event, recounts by loading every draft through getAll, and passes the
     * total to the works module. It returns null only to fit the form runAsync takes.
     */
    private Object reportDraftAdded() throws Exception {
        PosterBehaviorEvent.onEventDraftAdd();
        ArrayList<IShortVideoInfo> list = getAll();
        CoreService.getInstance().getWorksModule().updateWorksCount(list.size());
        return null;
    }

    /**
     * Runs the recount off the calling thread. It is called after insert, deleteById and
     * insertAndGetId, but not after update or updateWithData.
     */
    public void reportAsync() {
        TaskRunner.runAsync(this::reportDraftAdded);
    }

    /**
     * Returns false for every cursor, so callers go on to their own getCount and moveTo checks.
     */
    public final boolean isEmpty(AbstractWindowedCursor cursor) {
        return false;
    }

    public final void loadScenes(ShortVideoInfoImp info) {

        List<Scene> scenes = info.getSceneList();
        // A draft with no scene list, or an empty one, returns at once.
        if (scenes == null || scenes.size() <= 0) {
            return;
        }
        int count = scenes.size();
        for (int i = 0; i < count; ++i) {
            Scene scene = scenes.get(i);
        }
    }

    /**
     * _data takes the base path read before save(). Returns the number of rows changed (0 if the
     * draft's id matches none), or -1 without a helper or on error.
     */
    public long update(IShortVideoInfo info) {

        if (dbHelper == null) {
            return -1;
        }

        try {
            String base_path = info.getBasePath();
            info.save();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            int ver = info.getVer();
            values.put("_ver", ver);
            values.put("_data", base_path);
            long now = info.getCreateTime();
            values.put("_ctime", now);
            values.put("_date", info.getDate());
            values.put("_subId", info.getSubId());
            values.put("_copySubId", info.getCopySubId());
            values.put("_name", info.getName());
            values.put("_type", info.getType());
            long ret = db.update("draftInfo", values, "_id = ? ", new String[]{Integer.toString(info.getId())});
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Works like update, but writes the given string into _data and does not call info.save().
     */
    public long updateWithData(IShortVideoInfo info, String data) {

        if (dbHelper == null) {
            return -1;
        }

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            int ver = info.getVer();
            values.put("_ver", ver);
            values.put("_data", data);
            long now = info.getCreateTime();
            values.put("_ctime", now);
            values.put("_date", info.getDate());
            values.put("_subId", info.getSubId());
            values.put("_copySubId", info.getCopySubId());
            values.put("_name", info.getName());
            values.put("_type", info.getType());

            long ret = db.update("draftInfo", values, "_id = ? ", new String[]{Integer.toString(info.getId())});

            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
