/*
 * Turns raw waveform samples into display heights: each point is cubed and scaled in place, then
 * stored on the referenced SoundInfo and, when non-empty, on the WebMusicInfo before the callback
 * runs.
 */
package com.cylerix.music.adapter

import app.editor.log.DisplayUtil
import com.cylerix.core.listener.AudioWaveListener
import com.cylerix.core.wave.AudioWaveInfo
import com.cylerix.model.SoundInfo
import com.cylerix.model.WebMusicInfo
import kotlin.jvm.internal.Ref

class MusicChoiceWaveListener(
    private val soundInfoRef: Ref.ObjectRef<*>,
    private val musicInfo: WebMusicInfo,
    private val onComplete: Runnable
) : AudioWaveListener {
    override fun onWaveUpdate(waveInfo: AudioWaveInfo) {
        // A point equal to the gain maps to 3/4 of 30dp. For example, gain 1 and 60px give a ratio
        // of 45, so a point of 0.5 becomes 0.125 × 45 = 5.625.
        val expansionRatio = (DisplayUtil.dpToPx(30f) * 3f / 4 / Math.pow(
            waveInfo.getGain().toDouble(),
            3.0
        )).toFloat()
        for (i in waveInfo.getPoints().indices) {
            waveInfo.getPoints()[i] = (Math.pow(
                waveInfo.getPoints()[i].toDouble(),
                3.0
            ) * expansionRatio).toFloat()
        }
        (soundInfoRef.element as SoundInfo).wavePoints = waveInfo.getPoints()
        if (waveInfo.getPoints().isNotEmpty()) {
            musicInfo.waveList = waveInfo.getPoints()
            onComplete.run()
        }
    }
}
