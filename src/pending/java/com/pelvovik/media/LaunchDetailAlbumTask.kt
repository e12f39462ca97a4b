/*
 * Opens SelectMediaActivity for a result, carrying the picture and video counts, the repeat flag
 * and the template info as extras. It adds album restrictions when no videos are wanted or when
 * the template has a nonzero aiFlag.
 */
package com.pelvovik.media

import android.app.Activity
import android.content.Intent

import com.pelvovik.template.model.AETemplateInfo

import lib.common.ui.router.ActivityRouter

class LaunchDetailAlbumTask constructor(private val activity: Activity, private val picNum: Int, private val videoNum: Int, private val picRepeat: Boolean,
                                        private val info: AETemplateInfo, private val requestCode: Int) : Runnable {

    override fun run() {
        val intent = Intent(activity, SelectMediaActivity::class.java)
        intent.putExtra("PARAM_AE_MEDIA_detail", true)
        intent.putExtra("ae_media_pic_num", picNum)
        intent.putExtra("ae_media_video_num", videoNum)
        intent.putExtra("ae_media_pic_repeat", picRepeat)
        intent.putExtra("ae_media_info", info)
        //去掉视频选择，只选图片
        if (videoNum == 0) {
            // For example, picNum 4 with videoNum 0 sends format type 2 with album_only set.
            intent.putExtra("album_format_type", 2)
            intent.putExtra("album_only", true);
        }
        // A nonzero aiFlag also hides GIF and WebP. If videoNum is 0 as well, album_only is
        // written twice with the same value.
        if (info.aiFlag != 0) {//ai参数设置
            intent.putExtra("album_is_show_gif", false)
            intent.putExtra("album_is_show_webp", false)
            intent.putExtra("album_only", true);
        }
        ActivityRouter.startForResult(activity, intent, requestCode)
    }
}
