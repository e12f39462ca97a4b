/*
 * Defers a call to SelectMediaActivity.showAlbum, which receives the stored activity, counts,
 * repeat flag and options unchanged when the task runs.
 */
package com.pelvovik.media

import android.app.Activity

class ShowAlbumWithOptionsTask constructor(private val activity: Activity, private val picNum: Int, private val videoNum: Int,
                                           private val picRepeat: Boolean, private val options: Int) : Runnable {
    override fun run() {
        SelectMediaActivity.Companion.showAlbum(activity, picNum, videoNum, picRepeat, options)
    }
}
