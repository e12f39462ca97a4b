package com.cylerix.media;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean;
import com.cylerix.videoeditor.ui.main.adapter.WorksItemAdapter;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The picker as a user reaches it: storage granted, the home screen's create button; media put into the device's store. */
public abstract class MediaStartTest extends AppStartTest {

    /** The device's media store: one table a media kind, queried with the caller's projection, selection and order. */
    public static class MediaStore extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video", "audio"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER, mini_thumb_magic INTEGER,"
                        + " orientation INTEGER, title TEXT, _display_name TEXT, mime_type TEXT, date_modified INTEGER, date_added INTEGER,"
                        + " latitude REAL, longitude REAL, duration INTEGER, _size INTEGER, width INTEGER, height INTEGER,"
                        + " bucket_id TEXT, bucket_display_name TEXT, artist TEXT, album TEXT, picasa_id TEXT)");
            }
            return true;
        }

        static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Puts a file into the device's store as the camera would. */
    public static void addToStore(Uri uri, File file, String mime, long durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", file.getName());
        values.put("mime_type", mime);
        values.put("datetaken", file.lastModified());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("_size", file.length());
        values.put("duration", durationMs);
        values.put("bucket_id", String.valueOf(file.getParent().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    @Before
    public void storeAndStorage() {
        Robolectric.setupContentProvider(MediaStore.class, "media");
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Runs the main looper's clock forward (timers, delayed posts) until the condition holds. */
    protected static void runUntil(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The home screen, past the offer that it opens to the unpaid account after a moment. */
    @Override
    protected FragmentActivity startToMain() throws Exception {
        FragmentActivity main = super.startToMain();
        pastOffer(main);
        return main;
    }

    /** The picker that the home screen's create button opens, storage allowed as the user allows it. */
    protected SelectMediaActivity openPicker(FragmentActivity main) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main.findViewById(R.id.viewEdit));
        SelectMediaActivity picker = follow(main, SelectMediaActivity.class);
        shot(picker);
        return picker;
    }

    /** The menu item (of the home screen or its "more" screen) with the given menu id, tapped with storage allowed. */
    protected void clickHomeMenu(android.app.Activity main, String menuId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView menu = main.findViewById(R.id.rv_list);
        List<HomeItemBean> items = ((WorksItemAdapter) menu.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            if (menuId.equals(items.get(i).getMenuId())) {
                int at = i;
                menu.scrollToPosition(at);
                runUntil(() -> menu.findViewHolderForAdapterPosition(at) != null);
                click(menu.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.rlClick));
                return;
            }
        }
        throw new AssertionError("no menu item " + menuId);
    }

    /** Waits for the album grid's first cell and returns the grid. */
    protected static RecyclerView grid(BaseSelectFragment page) {
        runUntil(() -> page.recyclerView != null && page.recyclerView.findViewHolderForAdapterPosition(0) != null);
        return page.recyclerView;
    }

    /** Chooses the grid's first media cells as a user does: their check marks, or the pictures where the screen selects on a tap. */
    protected static void choose(RecyclerView grid, int count) {
        for (int i = 0; i < grid.getAdapter().getItemCount() && count > 0; i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            View check = holder == null ? null : holder.itemView.findViewById(R.id.tvSelect);
            if (check != null) {
                if (check.getVisibility() == View.VISIBLE) click(check);
                else clickSwatch(holder.itemView.findViewById(R.id.ivPhotoListThumbnail)); // a tile whose picture the code loads
                count--;
            }
        }
        assertEquals("media left to choose", 0, count);
    }
}
