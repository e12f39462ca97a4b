/*
 * Describes an image by its path, with a fromAssets flag, an intensity that starts at 0 and a
 * timeline span. The one-argument constructor sets fromAssets to false.
 */
package com.syvitia.video.premiere.api.model;

public class ELutObject {
    private transient int id;
    private long timelineFrom;
    private long timelineTo;
    private float intensity;
    private boolean fromAssets;
    private String imgPath;

    public ELutObject(boolean fromAssets, String imgPath) {
        this.fromAssets = fromAssets;
        this.imgPath = imgPath;
    }

    public ELutObject(String imgPath) {
        this.fromAssets = false;
        this.imgPath = imgPath;
    }

    public String getImgPath() {
        return this.imgPath;
    }

    public boolean isFromAssets() {
        return this.fromAssets;
    }

    /**
     * Stores the span only if from >= 0 and to exceeds from + 50; otherwise it silently keeps the
     * previous span, which starts as 0 to 0.
     */
    public final ELutObject setTimelineRange(long from, long to) {
        if (from >= 0 && to > from + 50) {
            this.timelineFrom = from;
            this.timelineTo = to;
        }
        return this;
    }

    public final long getTimelineFrom() {
        return this.timelineFrom;
    }

    public final long getTimelineTo() {
        return this.timelineTo;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return this.intensity;
    }
}
