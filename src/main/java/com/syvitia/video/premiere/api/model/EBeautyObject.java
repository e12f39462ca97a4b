package com.syvitia.video.premiere.api.model;

/**
 * Three integer beauty settings, each 0 until set. No range is enforced here.
 */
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

    public void setRed(int i8) {
        this.red = i8;
    }

    public void setLighting(int i8) {
        this.lighting = i8;
    }

    public void setBuffering(int i8) {
        this.buffering = i8;
    }
}
