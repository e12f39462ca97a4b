/*
 * Read-only view of one media item: path, id, size, title, MIME type, thumbnail, date and
 * validity.
 */
package com.cylerix.core.gallery;

import android.graphics.Bitmap;

public interface IImage {
    String getDataPath();

    long getId();

    int getHeight();

    String getTitle();

    String getMimeType();

    int getWidth();

    Bitmap miniThumbBitmap();

    long getDateTaken();

    boolean isValid();
}
