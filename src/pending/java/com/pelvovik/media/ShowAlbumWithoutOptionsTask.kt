/*
 * Runs SelectMediaActivity.showAlbum with the given counts, picture repeat turned off and options
 * set to 0.
 */
package com.pelvovik.media

import android.app.Activity

class ShowAlbumWithoutOptionsTask(private val activity: Activity, private val picNum: Int, private val videoNum: Int) : Runnable {

    override fun run() {
        SelectMediaActivity.Companion.showAlbum(activity, picNum, videoNum, false, 0)
    }
}
