/*
 * Wraps one MediaStore query, which subclasses define by supplying createCursor and
 * loadImageFromCursor. The cursor is opened on first use and kept. Each position is turned into a
 * BaseImage only once and cached by index, so repeated getImage calls return the same object.
 * close releases the cursor and empties the cache; any later call runs the query again.
 */
package com.cylerix.core.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

/**
 * A MediaStore query over one uri (optionally one bucket), read lazily from its cursor.
 */
public abstract class BaseImageList implements IImageList {
    /**
     * Values for order; any value other than SORT_ASCENDING sorts descending.
     */
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;
    public static final String[] BUCKET_PROJECTION = new String[]{"bucket_id", "bucket_display_name"};

    protected final ContentResolver contentResolver;
    protected final Uri baseUri;
    protected final int order;
    protected final String bucketId;
    protected final boolean dcim;
    protected Cursor cursor;
    /**
     * Keyed by cursor position. It is only valid for the current cursor, which is why close clears
     * it.
     */
    private final HashMap<Integer, BaseImage> cache = new HashMap<>();

    protected BaseImageList(ContentResolver resolver, Uri uri, int order, String bucketId, boolean dcim) {
        this.contentResolver = resolver;
        this.baseUri = uri;
        this.order = order;
        this.bucketId = bucketId;
        this.dcim = dcim;
    }

    public abstract Cursor createCursor();

    public abstract BaseImage loadImageFromCursor(Cursor cursor);

    protected String sortOrder() {
        String ascending = order == SORT_ASCENDING ? " ASC" : " DESC";
        // Rows whose datetaken is NULL or 0 fall back to date_modified*1000 (seconds turned into
        // milliseconds), so both kinds of row sort on one scale. For example, date_modified 1700
        // gives the key 1700000. _id breaks ties in the same direction.
        return "case ifnull(datetaken,0) when 0 then date_modified*1000 else datetaken end" + ascending
                + ", _id" + ascending;
    }

    protected Uri contentUri(long id) {
        // Appends the row id as the last path segment of baseUri.
        return ContentUris.withAppendedId(baseUri, id);
    }

    private Cursor getCursor() {
        // If createCursor returns null, nothing is cached, and the query is tried again on the
        // next access.
        if (cursor == null) {
            cursor = createCursor();
        }
        return cursor;
    }

    @Override
    public int getCount() {
        Cursor c = getCursor();
        // A failed query counts as an empty list rather than an error.
        return c == null ? 0 : c.getCount();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public IImage getImage(int index) {
        BaseImage image = cache.get(index);
        if (image == null) {
            Cursor c = getCursor();
            // A position outside the cursor makes moveToPosition return false; the method then
            // returns null and caches nothing.
            if (c == null || !c.moveToPosition(index)) {
                return null;
            }
            image = loadImageFromCursor(c);
            cache.put(index, image);
        }
        return image;
    }

    @Override
    public void close() {
        // Setting cursor to null lets getCursor open a fresh query after close.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        cache.clear();
    }
}
