package com.syvitia.video.framework.composer.mp4compose;

/**
 * How a video of one size fills a view of another: whole video visible (fit), view filled
 * (crop), or a user transform (custom).
 */
public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM;

    /**
     * x and y scale of the unit quad so that the video fits inside the view.
     */
    public static float[] getScaleAspectFit(int angle, int widthIn, int heightIn, int widthOut, int heightOut) {
        float[] scale = {1, 1};
        if (angle == 90 || angle == 270) {
            int tmp = widthOut;
            widthOut = heightOut;
            heightOut = tmp;
        }
        float aspectIn = widthIn / (float) heightIn;
        float aspectOut = widthOut / (float) heightOut;
        if (aspectIn > aspectOut) {
            scale[0] = aspectOut / aspectIn;
        } else {
            scale[1] = aspectIn / aspectOut;
        }
        return scale;
    }

    /**
     * x and y scale of the unit quad so that the video covers the view.
     */
    public static float[] getScaleAspectCrop(int angle, int widthIn, int heightIn, int widthOut, int heightOut) {
        float[] scale = {1, 1};
        if (angle == 90 || angle == 270) {
            int tmp = widthOut;
            widthOut = heightOut;
            heightOut = tmp;
        }
        float aspectIn = widthIn / (float) heightIn;
        float aspectOut = widthOut / (float) heightOut;
        if (aspectIn < aspectOut) {
            scale[0] = aspectOut / aspectIn;
        } else {
            scale[1] = aspectIn / aspectOut;
        }
        return scale;
    }
}
