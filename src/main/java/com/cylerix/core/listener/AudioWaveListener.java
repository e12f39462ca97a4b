package com.cylerix.core.listener;

import com.cylerix.core.wave.AudioWaveInfo;

/**
 * Audio wave listener
 */
public interface AudioWaveListener {

    /**
     * On wave update.
     *
     * @param waveInfo the wave info
     */
    void onWaveUpdate(AudioWaveInfo waveInfo);
}
