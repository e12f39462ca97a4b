/*
 * Queries MediaStore images of seven MIME types, optionally limited to one bucket or, for bucket
 * listings, to DCIM paths. createCursor gives BaseImageList a cursor over PROJECTION, and
 * loadImageFromCursor turns each row into an Image by reading columns by position. queryBuckets
 * runs a separate query over the bucket projection and returns buckets newest first, with a split
 * at Android 10 for grouping. buildSelection and buildSelectionArgs must stay in step: one
 * placeholder per MIME type, plus one for the bucket id.
 */
package com.cylerix.core.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ImageList extends BaseImageList implements IImageList {
    public static final String[] MIME_TYPES = {"image/jpeg", "image/png", "image/gif", "image/jpg","image/heic","image/heif","image/webp"};

    /**
     * Uses the same seven MIME placeholders and adds a substring match on the data path for the
     * DCIM directory name.
     */
    public static final String DCIM_SELECTION =
            "(mime_type in (?, ?, ?, ?, ?, ?,?))"
                    + " AND ("
                    + Media.DATA
                    + " like '%"
                    + Environment.DIRECTORY_DCIM
                    + "%')";

    /**
     * The column order is fixed because loadImageFromCursor reads these columns by index;
     * inserting or reordering entries shifts every read.
     */
    public static final String[] PROJECTION = new String[]{
            Media._ID,
            Media.DATA,
            Media.DATE_TAKEN,
            Media.MINI_THUMB_MAGIC,
            Media.ORIENTATION,
            Media.TITLE,
            Media.MIME_TYPE,
            Media.DATE_MODIFIED,
            Media.LATITUDE,
            Media.LONGITUDE
    };

    public ImageList(ContentResolver resolver, Uri uri,
                        int order, String bucketId, boolean dcim) {
        super(resolver, uri, order, bucketId,dcim);
    }

    @Override
    public HashMap<String, String> getDcimBuckets() {
        return queryBuckets(true);
    }

    @Override
    public HashMap<String, String> getBuckets() {
        return queryBuckets(false);
    }

    @Override
    public Cursor createCursor() {
        // Always uses the non-DCIM selection, so item listings are filtered only by MIME type and
        // bucket.
        return Media.query(this.contentResolver,
                this.baseUri,
                PROJECTION,
                buildSelection(false),
                buildSelectionArgs(),
                sortOrder());
    }

    @Override
    public BaseImage loadImageFromCursor(Cursor cursor) {
        long id = cursor.getLong(0);
        String dataPath = cursor.getString(1);
        long dateTaken = cursor.getLong(2);
        // A row with no date taken falls back to date modified, which is in seconds; for example,
        // 1500 becomes 1500000 ms.
        if (dateTaken == 0) {
            dateTaken = cursor.getLong(7) * 1000;
        }
        int orientation = cursor.getInt(4);
        String title = cursor.getString(5);
        String mimeType = cursor.getString(6);
        // A null or empty title is replaced by the file path.
        if (title == null || title.length() == 0) {
            title = dataPath;
        }
        return new Image(this,
                this.contentResolver,
                id,
                cursor.getPosition(),
                contentUri(id),
                dataPath,
                mimeType,
                dateTaken,
                title,
                orientation,
                cursor.getDouble(8),
                cursor.getDouble(9));
    }

    public final HashMap<String, String> queryBuckets(boolean xdcim) {
        HashMap<String, String> set = new LinkedHashMap<>();
        String selection;
        Cursor cursor;
        // Android 10 and later get a plain query that returns one row per image, newest first;
        // repeated bucket keys below then overwrite in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Android 10.0
            selection = this.buildSelection(xdcim);
            cursor = this.contentResolver.query(
                    this.baseUri,
                    BaseImageList.BUCKET_PROJECTION,
                    selection,
                    buildSelectionArgs(),
                    "datetaken DESC"
            );
        } else {
            // Before Android 10, the selection closes the parenthesis the provider puts around it
            // and adds GROUP BY on the first two columns. The trailing '(2' is closed by the
            // provider's ')', so each bucket returns one row, ordered by its newest image.
            selection = this.buildSelection(xdcim) + ") GROUP BY 1," + "(2";
            cursor = this.contentResolver.query(
                    this.baseUri,
                    BaseImageList.BUCKET_PROJECTION,
                    selection,
                    buildSelectionArgs(),
                    "MAX(datetaken) DESC"
            );
        }

        try {
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is the key and column 1 the value. LinkedHashMap keeps the first
                // insertion order when a key is put again, so each bucket stays where its newest
                // image placed it.
                set.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return set;
    }

    public String buildSelection(boolean xdcim) {
        // A bucket id overrides xdcim and gives a MIME type filter plus bucket equality.
        if (this.bucketId == null) {
            return xdcim ? DCIM_SELECTION : "(mime_type in (?, ?, ?, ?, ?, ?,?))";
        } else {
            return "(mime_type in (?, ?, ?, ?, ?, ?,?))" + " AND " + "bucket_id = ?";
        }
    }

    public String[] buildSelectionArgs() {
        // With a bucket, the id is appended after the seven MIME types to fill the extra
        // placeholder; without one, the MIME_TYPES array itself is returned.
        if (this.bucketId != null) {
            int length = MIME_TYPES.length;
            String[] result = new String[length + 1];
            System.arraycopy(MIME_TYPES, 0, result, 0, length);
            result[length] = this.bucketId;
            return result;
        } else {
            return MIME_TYPES;
        }
    }
}
