/*
 * Describes a watermark image layer: its size, flip, opacity, rotation angles, and the display and
 * clip rectangles. It is positioned either by gravity plus an offset or by explicit rectangles.
 * The gravityMode flag records which of the two is in effect, and whichever setter was called last
 * decides it. The reported width and height swap when the original image angle is not a multiple
 * of 180.
 */
package com.syvitia.video.premiere.api.model;

import android.graphics.RectF;
import android.view.Gravity;

import com.syvitia.video.premiere.api.model.type.EFlipType;

public class EWatermarkObject {
    private transient int layerId;
    private int width;
    private int height;
    private int adjX;  //相对坐标位置
    private int adjY;
    private EFlipType flipType;
    private boolean gravityMode;
    private int gravity;
    private RectF showRectF;  //水印显示区域
    private RectF clipRectF;  //水印裁剪区域
    private float alpha;
    private int  originalAngle;  //原始图片角度
    private int showAngle;  //需要显示的角度
    private String mediaPath;
    private int widthSize; //基准宽度

    public EWatermarkObject(String mediaPath) {
        gravityMode = false;
        // Defaults to the top-left corner with no flip and full opacity. gravityMode stays false
        // until setAdj or setGravity is called.
        gravity = Gravity.LEFT|Gravity.TOP;
        adjY = 0;
        flipType = EFlipType.FLIP_TYPE_NONE;
        alpha = 1.0f;
        this.mediaPath = mediaPath;
    }

    public int getId() {
        return layerId;
    }

    /**
     * 设置图层id
     */
    public void setLayerId(int id) {
        layerId = id;
    }

    public int getWidth() {
        // The stored sizes are swapped for quarter-turn angles. For example, with width 200,
        // height 100 and originalAngle 90, this returns 100. Any angle where originalAngle % 180
        // is not 0 swaps the sizes, including 270 and -90.
        return originalAngle % 180 == 0 ? width : height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return  originalAngle % 180 == 0 ? height : width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAdjX() {
        return adjX;
    }

    public EFlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(EFlipType flipType) {
        this.flipType = flipType;
    }

    public boolean isGravityMode() {
        return gravityMode;
    }

    public void setGravityMode(boolean gravityMode) {
        this.gravityMode = gravityMode;
    }

    /**
     * Setting an offset switches positioning to gravity mode.
     */
    public void setAdj(int adjX, int adjY) {
        this.adjY = adjY;
        this.adjX = adjX;
        this.gravityMode = true;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        this.gravityMode = true;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF showRectF) {
        this.showRectF = showRectF;
        // A non-null display rectangle turns gravity mode off. Passing null leaves the mode
        // unchanged.
        if (showRectF != null) {
            gravityMode = false;
        }
    }

    public int getAdjY() {
        return adjY;
    }

    public int getGravity() {
        return gravity;
    }

    public RectF getClipRectF() {
        return clipRectF;
    }

    public void setClipRectF(RectF clipRectF) {
        this.clipRectF = clipRectF;
        // Like setShowRectF, only a non-null clip rectangle turns gravity mode off.
        if (clipRectF != null) {
            gravityMode = false;
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getOriginalAngle() {
        return originalAngle;
    }

    public void setOriginalAngle(int originalAngle) {
        this.originalAngle = originalAngle;
    }

    public int getShowAngle() {
        return showAngle;
    }

    public void setShowAngle(int showAngle) {
        this.showAngle = showAngle;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public int getWidthSize() {
        return widthSize;
    }

    public void setWidthSize(int widthSize) {
        this.widthSize = widthSize;
    }
}
