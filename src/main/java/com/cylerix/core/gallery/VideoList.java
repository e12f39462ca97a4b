/*
 * Lists the videos behind one MediaStore uri, optionally limited to one bucket, by reusing
 * ImageList's paging and sorting with its own query and row mapping. createCursor filters on a
 * video MIME type, and loadImageFromCursor builds a VideoObject from each row, including its
 * duration. A missing date_taken is replaced by date_modified in milliseconds, the same fallback
 * that sortOrder sorts on.
 */
package com.cylerix.core.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

/**
 * The videos of one MediaStore uri (optionally one bucket), as ImageList reads the pictures.
 */
public class VideoList extends ImageList {
    /**
     * loadImageFromCursor reads columns by position, so reordering this array shifts every value
     * read there.
     */
    public static final String[] PROJECTION = new String[]{
            Media._ID,
            Media.DATA,
            Media.DATE_TAKEN,
            Media.DURATION,
            Media.TITLE,
            Media.MIME_TYPE,
            Media.DATE_MODIFIED
    };

    public VideoList(ContentResolver resolver, Uri uri, int order, String bucketId, boolean dcim) {
        super(resolver, uri, order, bucketId, dcim);
    }

    @Override
    public Cursor createCursor() {
        // Passes false, so the DCIM filter never applies to this query.
        return contentResolver.query(baseUri, PROJECTION, buildSelection(false), buildSelectionArgs(), sortOrder());
    }

    @Override
    public BaseImage loadImageFromCursor(Cursor cursor) {
        long id = cursor.getLong(0);
        String dataPath = cursor.getString(1);
        long dateTaken = cursor.getLong(2);
        // 0 means no date taken; column 6 (date_modified) is in seconds and is scaled to
        // milliseconds to match sortOrder.
        if (dateTaken == 0) {
            dateTaken = cursor.getLong(6) * 1000;
        }
        String title = cursor.getString(4);
        // A null or empty title falls back to the file path, so every item has some title.
        if (title == null || title.length() == 0) {
            title = dataPath;
        }
        // The cursor position becomes the item's index, matching the key BaseImageList caches it
        // under.
        return new VideoObject(this, contentResolver, id, cursor.getPosition(), contentUri(id), dataPath,
                cursor.getString(5), dateTaken, title, cursor.getLong(3));
    }

    @Override
    public String buildSelection(boolean xdcim) {
        String selection = "(" + Media.MIME_TYPE + " like 'video/%')";
        // A bucket filter takes priority: once bucketId is set, xdcim is ignored.
        if (bucketId != null) {
            return selection + " AND bucket_id = ?";
        }
        return xdcim ? selection + " AND (" + Media.DATA + " like '%DCIM%')" : selection;
    }

    @Override
    public String[] buildSelectionArgs() {
        // Returns null when there is no bucket because the selection then has no ? placeholder;
        // the number of arguments must match the number of placeholders.
        return bucketId == null ? null : new String[]{bucketId};
    }
}
