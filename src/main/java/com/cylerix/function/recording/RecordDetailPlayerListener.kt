/*
 * Gives a player listener whose completion, state-change and prepared callbacks all do nothing.
 */
package com.cylerix.function.recording

import com.cylerix.core.listener.PlayerListener

class RecordDetailPlayerListener : PlayerListener.Listener() {
    override fun onCompletion() {}

    override fun onPlayStateChanged(type: Int, playWhenReady: Boolean) {}

    override fun onPrepared() {}
}
