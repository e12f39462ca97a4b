/*
 * Closes ads, then launches SelectMediaActivity in template mode. The picture and video counts,
 * the repeat flag and the template info go in as extras, and the result comes back under
 * requestCode.
 */
package com.cylerix.media

import android.app.Activity
import android.content.Intent
import app.ads.AdManager
import app.ui2.ActivityLauncher
import com.cylerix.function.template.model.AETemplateInfo

internal class OpenTemplateAlbumRunnable(private val activity: Activity, private val picNum: Int, private val videoNum: Int, private val repeat: Boolean, private val info: AETemplateInfo, private val requestCode: Int) : Runnable {

    override fun run() {
        AdManager.closeAd(activity)
        val intent = Intent(activity, SelectMediaActivity::class.java)

        intent.putExtra("PARAM_AE_MEDIA_detail", true)
        intent.putExtra("ae_media_pic_num", picNum)
        intent.putExtra("ae_media_video_num", videoNum)
        intent.putExtra("ae_media_pic_repeat", repeat)
        intent.putExtra("album_is_show_gif", false)
        intent.putExtra("ae_media_info", info)
        // With videoNum 0, the picker also gets album_format_type 2 and album_only.
        if (videoNum == 0) {
            intent.putExtra("album_format_type", 2)
            intent.putExtra("album_only", true)
        }
        // A nonzero aiFlag also turns off GIF and WebP and forces album_only, and these puts
        // replace the earlier values stored under the same keys.
        if (info.aiFlag != 0) {
        intent.putExtra("album_is_show_gif", false)
        intent.putExtra("album_is_show_webp", false)
        intent.putExtra("album_only", true)
    }
        ActivityLauncher.startActivityWithTransition(activity, intent, requestCode)
    }
}
