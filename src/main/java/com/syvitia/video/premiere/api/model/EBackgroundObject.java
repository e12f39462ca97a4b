package com.syvitia.video.premiere.api.model;

import android.text.TextUtils;

import com.syvitia.video.premiere.api.model.type.EMediaType;

public class EBackgroundObject {
    private float blurValue;
    /**
     * -1 means no colour. As an ARGB int it equals opaque white, so white reads as unset.
     */
    private int color = -1;
    private String mediaPath;
    private EMediaType mediaType;
    private boolean sameScene;

    public EBackgroundObject(int i8) {
        this.color = i8;
    }

    /**
     * A media background keeps colour -1.
     */
    public EBackgroundObject(String str, EMediaType eMediaType, boolean z8) {
        this.mediaPath = str;
        this.mediaType = eMediaType;
        this.sameScene = z8;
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

    public void setBlurValue(float f8) {
        this.blurValue = f8;
    }

    public void setColor(int i8) {
        // Choosing a real colour drops the media path so that the colour background can take
        // effect.
        if (i8 != -1) {
            this.mediaPath = null;
        }
        this.color = i8;
    }

    public boolean isUseColorBackground() {
        // A colour background applies only when a colour is set and there is no media path.
        if (this.color == -1 || !TextUtils.isEmpty(this.mediaPath)) {
            return false;
        }
        return true;
    }
}
