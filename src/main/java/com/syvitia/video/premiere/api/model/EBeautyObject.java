/*
 * Holds three integer settings named red, lighting and buffering, each starting at 0 and read and
 * written through matching getters and setters.
 */
package com.syvitia.video.premiere.api.model;

public class EBeautyObject {
    private int buffering;
    private int lighting;
    private int red;

    public int getRed() {
        return this.red;
    }

    public int getLighting() {
        return this.lighting;
    }

    public int getBuffering() {
        return this.buffering;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public void setLighting(int lighting) {
        this.lighting = lighting;
    }

    public void setBuffering(int buffering) {
        this.buffering = buffering;
    }
}
