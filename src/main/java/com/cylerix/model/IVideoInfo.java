/*
 * Wraps a video file path as a gallery video, so downloaded materials and Google videos can be
 * listed with gallery videos. Every field is fixed at construction, and a null width, height,
 * duration or pay status becomes 0. Title, date and validity read the file on disk on each call,
 * and the id is the path's hash.
 */
package com.cylerix.model;

import android.graphics.Bitmap;

import com.cylerix.core.dao.model.MaterialDBInfo;
import com.cylerix.core.gallery.IVideo;

import java.io.File;

/**
 * A video that is not in the gallery: a downloaded material or a Google video, with its
 * duration (ms). Pay status 2 marks a VIP item.
 */
public class IVideoInfo implements IVideo {
    private final String path;
    private final int width;
    private final int height;
    private final String icon;
    private final long duration;
    private final int payStatus;
    public MaterialDBInfo materialDBInfo;

    /**
     * Also keeps the database record for callers; the Google constructor leaves materialDBInfo
     * null.
     */
    public IVideoInfo(String path, int isVideo, Integer width, Integer height, String icon, Long duration, MaterialDBInfo info) {
        this(path, width, height, icon, duration, info.getPayStatus());
        materialDBInfo = info;
    }

    public IVideoInfo(String path, int isVideo, Integer width, Integer height, String icon, Long duration, GooglePhotoInfo info) {
        this(path, width, height, icon, duration, info.getPayStatus());
    }

    private IVideoInfo(String path, Integer width, Integer height, String icon, Long duration, Integer payStatus) {
        this.path = path;
        this.width = width == null ? 0 : width;
        this.height = height == null ? 0 : height;
        this.icon = icon;
        // ImageItem copies this duration when built from this video, so a null duration shows
        // there as 0 ms.
        this.duration = duration == null ? 0 : duration;
        this.payStatus = payStatus == null ? 0 : payStatus;
    }

    public boolean isNeedPay() {
        return payStatus == 2;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getDataPath() {
        return path;
    }

    @Override
    public long getId() {
        // Matches ImageItem's key for the same path; a null path gives 0.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getTitle() {
        return path == null ? null : new File(path).getName();
    }

    @Override
    public String getMimeType() {
        return "video/*";
    }

    @Override
    public Bitmap miniThumbBitmap() {
        return null;
    }

    @Override
    public long getDateTaken() {
        return path == null ? 0 : new File(path).lastModified();
    }

    @Override
    public boolean isValid() {
        // Checked on each call, so it turns false once the file is removed.
        return path != null && new File(path).exists();
    }
}
