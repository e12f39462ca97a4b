/*
 * Wraps a file path as a gallery image, so downloaded materials and Google photos can sit in the
 * same lists as gallery pictures. Title, date and validity are read from the file on disk each
 * time they are asked for, and the id is the path's hash. The public constructors take size, icon
 * and pay status from a database record or a Google photo, with any null number turned to 0.
 */
package com.cylerix.model;

import android.graphics.Bitmap;

import com.cylerix.core.dao.model.MaterialDBInfo;
import com.cylerix.core.gallery.IImage;

import java.io.File;

/**
 * A picture that is not in the gallery: a downloaded material, a Google photo or a GIF. Pay
 * status 2 marks a VIP item.
 */
public class IImageInfo implements IImage {
    private final String path;
    private final int isVideo;
    private int width;
    private int height;
    private String icon;
    private int payStatus;
    public MaterialDBInfo materialDBInfo;

    public IImageInfo(String path, int isVideo) {
        this.path = path;
        this.isVideo = isVideo;
    }

    /**
     * Keeps the database record too, for callers to reach through materialDBInfo; the Google photo
     * constructor leaves it null.
     */
    public IImageInfo(String path, int isVideo, Integer width, Integer height, String icon, MaterialDBInfo info) {
        this(path, isVideo, width, height, icon, info.getPayStatus());
        materialDBInfo = info;
    }

    public IImageInfo(String path, int isVideo, Integer width, Integer height, String icon, GooglePhotoInfo info) {
        this(path, isVideo, width, height, icon, info.getPayStatus());
    }

    private IImageInfo(String path, int isVideo, Integer width, Integer height, String icon, Integer payStatus) {
        this(path, isVideo);
        this.width = width == null ? 0 : width;
        this.height = height == null ? 0 : height;
        this.icon = icon;
        this.payStatus = payStatus == null ? 0 : payStatus;
    }

    public boolean isNeedPay() {
        return payStatus == 2;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsVideo() {
        return isVideo;
    }

    @Override
    public String getDataPath() {
        return path;
    }

    @Override
    public long getId() {
        // The same hash ImageItem uses as its key for this path; a null path gives 0.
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
        return "image/*";
    }

    @Override
    public Bitmap miniThumbBitmap() {
        return null;
    }

    @Override
    public long getDateTaken() {
        // File.lastModified gives 0 when the file does not exist.
        return path == null ? 0 : new File(path).lastModified();
    }

    @Override
    public boolean isValid() {
        // Checks the disk on each call, so it turns false once the file is deleted.
        return path != null && new File(path).exists();
    }
}
