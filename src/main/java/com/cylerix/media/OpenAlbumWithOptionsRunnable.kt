/*
 * Closes ads for the activity, then starts the album, passing the caller's repeat flag and type
 * through to startAlbum.
 */
package com.cylerix.media

import android.app.Activity
import app.ads.AdManager

internal class OpenAlbumWithOptionsRunnable(private val activity: Activity, private val picNum: Int, private val videoNum: Int, private val repeat: Boolean, private val type: Int) : Runnable {

    override fun run() {
        AdManager.closeAd(activity)
        SelectMediaActivity.startAlbum(activity, picNum, videoNum, repeat, type)
    }

}
