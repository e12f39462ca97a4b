/*
 * Holds four integer settings named mode, power, color and shadow, each 0 until its setter runs.
 * Nothing here checks or limits the values, so their meaning is left to the callers.
 */
package com.syvitia.video.premiere.api.model;

public class ECutoutObject {
    private int color;
    private int mode;
    private int power;
    private int shadow;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setShadow(int shadow) {
        this.shadow = shadow;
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
