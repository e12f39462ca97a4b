package com.cylerix.core.models.media;

import android.graphics.Bitmap;

import com.syvitia.video.premiere.api.model.caption.EFrameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Frame info used to show caption's position and size.
 */
public class FrameInfo {

    /**
     * The Time.
     */
    public int time;
    /**
     * The Path.
     */
    public String path;

    public transient Bitmap bitmap;

    /**
     * Instantiates a new Frame info.
     *
     * @param time the time
     * @param path the path
     */
    public FrameInfo(int time, String path) {
        this.time = time;
        this.path = path;
    }

    public FrameInfo() {
    }

    /**
     * Order is kept and an empty list gives an empty list. A null list or a null entry throws
     * NullPointerException.
     */
    public static List<EFrameInfo> toEFrameInfoList(List<FrameInfo> frameInfos) {
        List<EFrameInfo> eFrameInfos = new ArrayList<>();
        for (FrameInfo item : frameInfos) {
            eFrameInfos.add(item.toEFrameInfo());
        }
        return eFrameInfos;
    }

    public final EFrameInfo toEFrameInfo() {
        EFrameInfo eFrameInfo = new EFrameInfo(time, path);
        // The bitmap is passed as the same reference and may be null, for example after
        // recycleFrames.
        eFrameInfo.setBitmap(bitmap);
        return eFrameInfo;
    }
}
