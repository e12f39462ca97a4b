package com.cylerix.model;

import com.cylerix.core.gallery.IImage;
import com.cylerix.core.gallery.IVideo;

/**
 * A picked or pickable media item: the media, its path, the key lists find it by (the path's
 * hash), its duration (ms, videos) and the time it sorts by.
 */
public class ImageItem {
    public IImage image;
    public String path;
    public int imageItemKey;
    public long duration;
    public long updateTime;

    public ImageItem(IImage image) {
        this.image = image;
        path = image.getDataPath();
        imageItemKey = path == null ? 0 : path.hashCode();
        if (image instanceof IVideo) {
            duration = ((IVideo) image).getDuration();
        }
        updateTime = image.getDateTaken();
    }
}
