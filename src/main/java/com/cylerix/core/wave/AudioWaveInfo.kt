/*
 * Holds a waveform's points and gain; the path and max arguments are not stored.
 */
package com.cylerix.core.wave

class AudioWaveInfo(path: String, data: ArrayList<Float>, gain: Float, max: Float) {
    private var points: ArrayList<Float> = data
    private var gain: Float = gain

    fun getPoints():ArrayList<Float> {
        return points
    }


    fun getGain(): Float {
        return gain
    }
}
