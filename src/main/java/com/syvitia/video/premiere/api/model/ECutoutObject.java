package com.syvitia.video.premiere.api.model;

/**
 * Cutout settings, each 0 until set. No range or mode check is done here.
 */
public class ECutoutObject {
    private int color;
    private int mode;
    private int power;
    private int shadow;

    public void setMode(int i8) {
        this.mode = i8;
    }

    public void setPower(int i8) {
        this.power = i8;
    }

    public void setColor(int i8) {
        this.color = i8;
    }

    public void setShadow(int i8) {
        this.shadow = i8;
    }

    public int getMode() {
        return this.mode;
    }

    public int getPower() {
        return this.power;
    }

    public int getColor() {
        return this.color;
    }

    public int getShadow() {
        return this.shadow;
    }
}
