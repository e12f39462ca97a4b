/*
 * Closes ads for the activity, then starts the album with the given counts, no repeat and type 0.
 */
package com.cylerix.media

import android.app.Activity
import app.ads.AdManager

/**
 * 打开相册的Runnable
 */
internal class OpenAlbumRunnable(private val activity: Activity, private val picNum: Int, private val videoNum: Int) : Runnable {

    override fun run() {
        AdManager.closeAd(activity)
        SelectMediaActivity.startAlbum(activity, picNum, videoNum, false, 0)
    }

}
