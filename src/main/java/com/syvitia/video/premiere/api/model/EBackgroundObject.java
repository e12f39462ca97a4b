/*
 * Describes a background as either a solid colour or a media file, where a colour of -1 means no
 * colour is chosen. setColor with any other value drops the media path. isUseColorBackground is
 * true only when a colour is set and no media path remains.
 */
package com.syvitia.video.premiere.api.model;

import android.text.TextUtils;

import com.syvitia.video.premiere.api.model.type.EMediaType;

public class EBackgroundObject {
    private float blurValue;
    private int color = -1;
    private String mediaPath;
    private EMediaType mediaType;
    private boolean sameScene;

    public EBackgroundObject(int color) {
        this.color = color;
    }

    public EBackgroundObject(String mediaPath, EMediaType mediaType, boolean sameScene) {
        this.mediaPath = mediaPath;
        this.mediaType = mediaType;
        this.sameScene = sameScene;
    }

    public String getMediaPath() {
        return this.mediaPath;
    }

    public boolean isSameScene() {
        return this.sameScene;
    }

    public int getColor() {
        return this.color;
    }

    public float getBlurValue() {
        return this.blurValue;
    }

    public void setBlurValue(float blurValue) {
        this.blurValue = blurValue;
    }

    public void setColor(int color) {
        if (color != -1) {
            this.mediaPath = null;
        }
        this.color = color;
    }

    public boolean isUseColorBackground() {
        // TextUtils.isEmpty treats null and an empty path alike. An object from the media
        // constructor keeps color at -1, so it returns false here until setColor is called.
        if (this.color == -1 || !TextUtils.isEmpty(this.mediaPath)) {
            return false;
        }
        return true;
    }
}
