/*
 * Wraps one video from the media store as a gallery item. It adds a duration to the base item,
 * always reports orientation 0, and loads its small thumbnail from the platform's video thumbnail
 * store.
 */
package com.cylerix.core.gallery;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One video of a VideoList: an item with a duration in ms.
 */
public class VideoObject extends BaseImage implements IVideo {
    /**
     * Stored as passed to the constructor; getDuration returns it unchanged.
     */
    public final long duration;

    public VideoObject(BaseImageList container, ContentResolver contentResolver, long id, int index, Uri uri,
                       String dataPath, String mimeType, long dateTaken, String title, long duration) {
        super(container, contentResolver, id, index, uri, dataPath, mimeType, dateTaken, title);
        this.duration = duration;
    }

    @Override
    public int getOrientation() {
        // Always 0, so callers never rotate a video item.
        return 0;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public Bitmap miniThumbBitmap() {
        // Looks up the MINI_KIND thumbnail by the item's media-store id, with no decode options.
        return MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id,
                MediaStore.Video.Thumbnails.MINI_KIND, null);
    }
}
