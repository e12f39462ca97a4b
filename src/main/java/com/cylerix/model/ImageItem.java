package com.cylerix.model;

import com.cylerix.core.gallery.IImage;
import com.cylerix.core.gallery.IVideo;

/**
 * A picked or pickable media item: the media, its path, the key lists find it by (the path's
 * hash), its duration (ms, videos), the time it sorts by, the rotation it was picked with and
 * whether it is checked in a grid.
 */
public class ImageItem {
    public IImage image;
    public String path;
    public int imageItemKey;
    public long duration;
    public long updateTime;
    public int angle;
    public boolean selected;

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
