/*
 * Turns an audio file into a list of smoothed per-frame gains using SoundFileTmp and hands it to a
 * callback. A 256-bin histogram of the scaled gains gives a low limit, where roughly the lowest 5%
 * of frames end. It also gives a practical top, found after dropping roughly the highest 1%, which
 * is then raised by fixed bands. A null decode result or any exception yields an empty list with
 * zeros.
 */
package com.cylerix.core.wave

import app.editor.log.UiLogger

/**
 * 获取音频图形化数据
 */
class AudiaWaveUtil(
    val path: String,
    val expectPoints: Int,
    var startTime: Long = 0L,
    var endTime: Long = 0L,
    var gain: Float = 0f){

    /**
     * Replaced on each generate call; the default does nothing.
     */
    var onFinish: ((ArrayList<Float>, Float, Float)->(Unit)) = { _, _, _ -> }

    private val TAG = "AudiaWaveUtil"

    /**
     * Runs on the caller's thread and delivers results through onFinish before returning.
     */
    fun generate(onFinish: (ArrayList<Float>, Float, Float)->(Unit)){
        // This local shadows the startTime property and is only used for the timing log, while
        // this.startTime is what SoundFileTmp receives.
        val startTime = System.currentTimeMillis()
        this.onFinish = onFinish
        try {
            val soundFileTmp = SoundFileTmp.create(
                path,
                expectPoints,
                this.startTime,
                this.endTime,
                this.gain,
                null)
            if (soundFileTmp == null) {
                onFinish(arrayListOf(), 0.0f, 0.0f)
                return
            }
            val numFrames = soundFileTmp.numFrames
            val frameGains = soundFileTmp.frameGains
            var smoothedGains = DoubleArray(numFrames)
            // The edges average two neighbours and interior frames average three, e.g. gains 3, 6,
            // 9 become 4.5, 6, 7.5. With 0 frames no branch runs and the array stays empty. A null
            // frameGains throws, and the catch handles it.
            when {
                numFrames == 1 -> {
                    smoothedGains[0] = frameGains!![0].toDouble()
                }
                numFrames == 2 -> {
                    smoothedGains[0] = frameGains!![0].toDouble()
                    smoothedGains[1] = frameGains[1].toDouble()
                }
                numFrames > 2 -> {
                    smoothedGains[0] = frameGains!![0] / 2.0 + frameGains[1] / 2.0
                    for (i in 1 until numFrames - 1) {
                        smoothedGains[i] = frameGains[i - 1] / 3.0 + frameGains[i] / 3.0 + frameGains[i + 1] / 3.0
                    }
                    smoothedGains[numFrames - 1] = frameGains[numFrames - 2] / 2.0 + frameGains[numFrames - 1] / 2.0
                }
            }

            // Compute the max value.
            var minGain = 0.0
            // Starting at 1.0 means scaleFactor only drops below 1 once a smoothed gain passes
            // 255, e.g. a max of 510 gives 0.5.
            var maxGain = 1.0
            for (i in 0 until numFrames) {
                if (smoothedGains[i] > maxGain) {
                    maxGain = smoothedGains[i]
                }
            }
            // Scale the max to be 255.
            val scaleFactor = if (maxGain > 255) 255 / maxGain else 1.0

            // Build histogram of 256 bins (values from 0 to 255)
            val histogram = IntArray(256)
            // Reused here to hold the highest clamped bin index.
            maxGain = 0.0
            for (i in 0 until numFrames) {
                var smoothedValue = (smoothedGains[i] * scaleFactor).toInt()
                if (smoothedValue < 0) smoothedValue = 0
                if (smoothedValue > 255) smoothedValue = 255
                if (smoothedValue > maxGain) maxGain = smoothedValue.toDouble()
                histogram[smoothedValue]++
            }

            // Find the value that we consider the low end of the histogram.
            var limit1 = 255.0
            var limit2 = 255.0
            run {
                var sum = 0
                // Walks bins upward until at least numFrames/20 frames are counted, using integer
                // division, e.g. 5 for 100 frames. Under 20 frames the target is 0, so minGain
                // stays 0.
                while (minGain < 255 && sum < numFrames / 20) {
                    sum += histogram[minGain.toInt()]
                    minGain++
                }
            }

            // Find the practical maximum of the histogram, which is the
            // highest-valued bin that contains a sample that we don't consider
            // to be an outlier.
            var maxValue = maxGain
            run {
                var sum = 0
                // Walks down from the highest occupied bin, but not below 2, until numFrames/100
                // frames are counted. Under 100 frames there are no steps.
                while (maxValue > 2 && sum < numFrames / 100) {
                    sum += histogram[maxValue.toInt()]
                    maxValue--
                }
            }
            // Bands, e.g. 40 gives 80, 100 gives 142 and 130 gives 140.
            if (maxValue <= 50) {
                maxValue = 80.0
            } else if (maxValue > 50 && maxValue < 120) {
                maxValue = 142.0
            } else {
                maxValue += 10.0
            }
            limit1 = minGain
            limit2 = maxValue

            val listFloat = ArrayList<Float>()
            var offset = limit2 - limit1
            var minV = 0f
            var maxV = 0f
            for (i in 0 until numFrames) {
                // Example: with scale 1, limit1 10 and limit2 142, a gain of 76 gives (76-10)/132
                // = 0.5, so fvalue is 0.25. fvalue only feeds maxV, minV and the log, while the
                // list receives the raw smoothed gain.
                var value = (smoothedGains[i] * scaleFactor - limit1) / offset
                if (value < 0.0) {
                    value = 0.0
                }
                if (value > 1.0) {
                    value = 1.0
                }
                val fvalue = (value * value).toFloat()
                val vvv =  smoothedGains[i].toFloat()
                listFloat.add(vvv)
                if(fvalue > maxV){
                    maxV = fvalue
                }
                if(fvalue < minV){
                    minV = fvalue
                }
            }

            UiLogger.logDebug(TAG, "time:${System.currentTimeMillis() - startTime} expectPoints:${expectPoints} listCount:${listFloat.size} maxValue:${maxV} maxGain:${limit2}")
            // The callback gets the raw smoothed gains, the upper limit limit2 and minV.
            onFinish(listFloat, limit2.toFloat(), minV)
        } catch (e: Exception) {
            onFinish(arrayListOf(), 0.0f, 0.0f)
        }
    }
}
