/*
 * Extends the GSY sample callback and overrides four playback events, each of which only calls the
 * parent, giving the activity an open base class for its video callbacks.
 */
package com.cylerix.videoeditor.ui.pay

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

open class VideoAllCallback : GSYSampleCallBack() {
    override fun onStartPrepared(url: String, vararg objects: Any?) {
        super.onStartPrepared(url, *objects)
    }

    override fun onPrepared(url: String, vararg objects: Any?) {
        super.onPrepared(url, *objects)
    }

    override fun onAutoComplete(url: String, vararg objects: Any?) {
        super.onAutoComplete(url, *objects)
    }

    override fun onClickStartIcon(url: String, vararg objects: Any?) {
        super.onClickStartIcon(url, *objects)
    }
}
