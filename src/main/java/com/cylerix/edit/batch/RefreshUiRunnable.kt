/*
 * Ends a save on the UI thread: the progress dialog is always dismissed, and only when finishAfter
 * is set are a toast shown, interstitial ads requested and the editor exited.
 */
package com.cylerix.edit.batch

import com.cylerix.R
import app.ads.AdManager
import app.media.DialogToastUtils

class RefreshUiRunnable(
    val refreshRunnable: RefreshRunnable
) : Runnable {
    override fun run() {
        DialogToastUtils.dismissProgress()
        if (refreshRunnable.finishAfter) {
            refreshRunnable.activity.showToastRes(R.string.template_txt_tips4)
            AdManager.showInterstitialWithFlag(refreshRunnable.activity, 0, 0, true)
            refreshRunnable.activity.showInterstitialAd()
            // Exiting comes last, after the toast and both ad calls have been issued.
            refreshRunnable.activity.exitEditor()
        }
    }
}
