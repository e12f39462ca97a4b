/*
 * Represents one MediaStore item found by an image list, holding its row fields in final members
 * fixed at construction. Width and height are not part of the row: they are read from the file
 * header the first time either one is asked for, then cached. Thumbnails come from MediaStore by
 * row id, and isValid checks that the file on disk still exists.
 */
package com.cylerix.core.gallery;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * One MediaStore row: the fields that every item of an image list shares.
 */
public abstract class BaseImage implements IImage {
    /**
     * The list that created this item.
     */
    protected final BaseImageList container;
    protected final ContentResolver contentResolver;
    protected final long id;
    /**
     * The cursor position the item was loaded from, which is also its key in that list's cache.
     */
    protected final int index;
    protected final Uri uri;
    protected final String dataPath;
    protected final String mimeType;
    protected final long dateTaken;
    protected final String title;
    /**
     * -1 means "not read yet"; readSize replaces it on first use.
     */
    private int width = -1;
    private int height = -1;

    protected BaseImage(BaseImageList container, ContentResolver contentResolver, long id, int index,
                        Uri uri, String dataPath, String mimeType, long dateTaken, String title) {
        this.container = container;
        this.contentResolver = contentResolver;
        this.id = id;
        this.index = index;
        this.uri = uri;
        this.dataPath = dataPath;
        this.mimeType = mimeType;
        this.dateTaken = dateTaken;
        this.title = title;
    }

    /**
     * Left to each subclass, since this class holds no orientation column.
     */
    public abstract int getOrientation();

    @Override
    public String getDataPath() {
        return dataPath;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public boolean isValid() {
        // Checks the file system on every call, so the result can change after the item was
        // loaded; a null path always counts as invalid.
        return dataPath != null && new File(dataPath).exists();
    }

    /**
     * inJustDecodeBounds makes BitmapFactory read only the header and allocate no pixels. If
     * decoding fails, outWidth and outHeight come back as -1, width stays negative, and the next
     * call tries again.
     */
    private void readSize() {
        if (width < 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(dataPath, options);
            width = options.outWidth;
            height = options.outHeight;
        }
    }

    @Override
    public int getWidth() {
        // getWidth and getHeight share one decode: whichever is called first fills both values.
        readSize();
        return width;
    }

    @Override
    public int getHeight() {
        readSize();
        return height;
    }

    @Override
    public Bitmap miniThumbBitmap() {
        // Looks up the thumbnail by MediaStore row id, not by file path, and the call can block
        // while MediaStore builds one.
        return MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
    }
}
