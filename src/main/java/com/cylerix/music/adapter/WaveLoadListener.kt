/*
 * Receives waveform points from the audio engine and rescales them in place. It stores them on the
 * shared SoundInfo and, when at least one point exists, saves them on the music item and runs the
 * callback.
 */
package com.cylerix.music.adapter

import app.editor.log.DisplayUtil
import com.cylerix.core.listener.AudioWaveListener
import com.cylerix.core.wave.AudioWaveInfo
import com.cylerix.model.SoundInfo
import com.cylerix.model.WebMusicInfo
import kotlin.jvm.internal.Ref

class WaveLoadListener constructor(
    private val soundInfo: Ref.ObjectRef<SoundInfo>,
    private val musicInfo: WebMusicInfo, private val callback: Runnable
) : AudioWaveListener {

    override fun onWaveUpdate(info: AudioWaveInfo) {
        // Each point is cubed and normalised by the cube of the gain
        val scale = (DisplayUtil.dpToPx(30f) * 3.0f / 4 / Math.pow(info.getGain().toDouble(), 3.0)).toFloat()
        for (i in 0 until info.getPoints().size) {
            // A zero gain cube sets every point to 0 instead of applying the scale computed from
            // it.
            if (Math.pow(info.getGain().toDouble(), 3.0) == 0.0) {
                info.getPoints()[i] = 0f
            } else {
                info.getPoints()[i] = (Math.pow(info.getPoints()[i].toDouble(), 3.0) * scale).toFloat()
            }
        }
        soundInfo.element!!.setWavePoints(info.getPoints())
        if (info.getPoints().isNotEmpty()) {
            musicInfo.waveList = info.getPoints()
            callback.run()
        }
    }
}
