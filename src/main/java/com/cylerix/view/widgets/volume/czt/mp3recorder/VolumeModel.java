/*
 * Pairs one peak sample with the 100 ms time slot it was measured in.
 */
package com.cylerix.view.widgets.volume.czt.mp3recorder;

public class VolumeModel {
    public short mShort = 0;
    public long time;

    public VolumeModel(long time, short aShort) {
        this.time = time;
        this.mShort = aShort;
    }
}
