package com.cylerix.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.cylerix.api.SdkEntry
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.config.UIConfiguration
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.MainSeleteSpeechEventBean
import com.cylerix.core.models.media.MediaObject
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.media.adapter.MediaListAdapter
import app.ads.AdManager
import app.editor.host.ActionListener
import app.editor.host.Selectable
import app.permission.PermissionUtils
import app.ui.lifecycle.LifecycleListener
import app.ui2.ActivityLauncher
import app.view.gesture.TouchHandler

/**
 * The companion launchers are the entry points. Every option travels as a string-keyed intent
 * extra, so a key renamed in one launcher must match every other launcher and the code that reads
 * it.
 */
class SelectMediaActivity : BaseActivity<LifecycleListener>(), BaseSelectFragment.Callback, Selectable, MediaListAdapter.SelectListener, TouchHandler, ActionListener {
    var autoFinish = false
    var videoPhotoPageIndex = 0

    val photoPageIndex = 0

    val videoPageIndex = 0

    val materialTabIndex = 0

    var cachedViews: HashMap<Int, View?>? = null

    /**
     * The map is created on first use. A null lookup is stored but not trusted: the next call sees
     * null and asks findViewById again, so views added later can still be found.
     */
    fun findCachedView(id: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        var view: View? = cachedViews!![id]
        if (view == null) {
            view = findViewById(id)
            cachedViews!![id] = view
        }
        return view
    }

    override fun isFullScreen(): Boolean {
        return false
    }


    override fun onSaveInstanceState(outState: Bundle) {

    }


    fun toMediaObject(mediaObject: MediaObject): MediaObject {
        return mediaObject
    }

    companion object {
        /****
         *
         * @param context             展示 Activity
         * @param album_format_type   图片视频类型
         */

        fun startMyMaterialAlbum(context: Context, album_format_type: Int, request_code: Int) {
            // The context must be an Activity, because the launch casts it. Any other Context
            // throws ClassCastException.
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //加入我的素材
            intent.putExtra("add_mymaterial", true)
            (context as Activity).startActivityForResult(intent, request_code)
        }

        /**
         * This is a single-item replace flow. append_max is fixed at 1, and the duration of the
         * clip being replaced is passed as a Long.
         */
        @JvmStatic
        fun startReplaceAlbum(context: Context, album_format_type: Int, request_code: Int, videoDuration: Long, isCanAddImage: Boolean) {
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //最大数.
            intent.putExtra("append_max", 1)
            intent.putExtra("album_is_compress", true)
            intent.putExtra("album_is_select_go", true)
            intent.putExtra("album_from_replace", true)
            intent.putExtra("album_replace_duration", videoDuration)
            intent.putExtra("edit.addmenu.addimage", isCanAddImage)

            (context as Activity).startActivityForResult(intent, request_code)
        }

        @JvmStatic
        fun startAppendAlbum(context: Context, album_format_type: Int, lottieImage: Boolean, append_max: Int, request_code: Int) {
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            //最大数.
            intent.putExtra("append_max", append_max)
            intent.putExtra("lottie_image", lottieImage)
            //图片视频
            intent.putExtra("album_format_type", album_format_type)

            (context as Activity).startActivityForResult(intent, request_code)
        }


        @JvmStatic
        fun startAlbumOnly(
                context: Context,
                album_format_type: Int,
                showSelect: Boolean,
                request_code: Int,
                isShowCrop: Boolean,
                isSelectGo: Boolean,
                isShowGif: Boolean
        ) {
            val intent = Intent(context, SelectMediaActivity::class.java)
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", true)
            //最大数.
            intent.putExtra("append_max", 1)
            intent.putExtra("show_select", showSelect)
            intent.putExtra("album_format_type", album_format_type)
            intent.putExtra("album_is_show_crop", isShowCrop)
            intent.putExtra("album_is_select_go", isSelectGo)
            intent.putExtra("album_is_show_gif", isShowGif)
            (context as Activity).startActivityForResult(intent, request_code)
        }


        @JvmStatic
        fun startAlbumWithGif(context: Context, album_format_type: Int, action_append: Boolean, lottieImage: Boolean, append_max: Int, is_select_go: Boolean, request_code: Int) {
            val intent = Intent(context, SelectMediaActivity::class.java)
            // Unlike the other launchers, this one lets the caller turn action_append off.
            intent.putExtra("action_append", action_append)
            //最大数.
            intent.putExtra("append_max", append_max)
            //加入Lottie图片
            intent.putExtra("lottie_image", lottieImage)
            intent.putExtra("album_is_select_go", is_select_go)
            //图片类型
            intent.putExtra("album_format_type", album_format_type)
            (context as Activity).startActivityForResult(intent, request_code)
        }

        @JvmStatic
        fun startAlbumWithSizeLimits(context: Context, album_only: Boolean, album_format_type: Int, append_max: Int, max_size_image: Int, max_size_video: Int, is_show_gif: Boolean, isCanAddImage: Boolean, request_code: Int, isCompress: Boolean) {
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", album_only)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //最大数.
            intent.putExtra("append_max", append_max)
            //是否要压缩
            intent.putExtra("compress_pic", isCompress)
            intent.putExtra("album_max_size_image", max_size_image)
            intent.putExtra("album_max_size_video", max_size_video)
            intent.putExtra("album_is_show_gif", is_show_gif)
            intent.putExtra("edit.addmenu.addimage", isCanAddImage)
            // A one-item pick turns crop off and selection-go on. With any other count, neither
            // key is put, so whatever the reading side uses when a key is absent applies.
            if (append_max == 1) {
                intent.putExtra("album_is_show_crop", false)
                intent.putExtra("album_is_select_go", true)
            }
            (context as Activity).startActivityForResult(intent, request_code)
        }

        fun startAlbumWithWebp(context: Context, album_only: Boolean, album_format_type: Int, append_max: Int, is_show_gif: Boolean, is_show_webp: Boolean, request_code: Int, isCompress: Boolean) {
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", album_only)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //最大数.
            intent.putExtra("append_max", append_max)
            //是否要压缩
            intent.putExtra("compress_pic", isCompress)
            intent.putExtra("album_is_show_gif", is_show_gif)
            intent.putExtra("album_is_show_webp", is_show_webp)
            // This is the same single-item rule as the size-limited launcher.
            if (append_max == 1) {
                intent.putExtra("album_is_show_crop", false)
                intent.putExtra("album_is_select_go", true)
            }
            (context as Activity).startActivityForResult(intent, request_code)
        }

        @JvmStatic
        fun startAlbumWithCrop(context: Context, album_only: Boolean, album_format_type: Int, append_max: Int, is_select_go: Boolean, is_show_gif: Boolean, is_show_crop: Boolean, request_code: Int) {
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", album_only)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //最大数.
            intent.putExtra("append_max", append_max)

            intent.putExtra("album_is_select_go", is_select_go)
            intent.putExtra("album_is_show_gif", is_show_gif)
            intent.putExtra("album_is_show_crop", is_show_crop)
            (context as Activity).startActivityForResult(intent, request_code)
        }

        /**
         * 不能选gif
         */

        @JvmStatic
        fun startAeMediaAlbum(context: Context?, album_only: Boolean, album_format_type: Int, append_max: Int, request_code: Int) {
            // A null context returns silently. Nothing is launched and no result comes back for
            // request_code.
            if (context == null) {
                return
            }
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", album_only)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //最大数.
            intent.putExtra("append_max", append_max)
            intent.putExtra("ae_media", true)
            intent.putExtra("album_is_show_gif", false)
            intent.putExtra("album_is_select_go", true)
            // No Activity cast is done here, so the context is handed over as given.
            ActivityLauncher.startContextActivity(context, intent, request_code)
        }

        @JvmStatic
        fun startAeMediaAlbumWithGif(context: Context?, album_only: Boolean, is_show_gif: Boolean, album_format_type: Int, append_max: Int, request_code: Int) {
            // A null context returns silently, as in startAeMediaAlbum.
            if (context == null) {
                return
            }
            val intent = Intent(context, SelectMediaActivity::class.java)
            //加入素材
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", album_only)
            //图片视频类型
            intent.putExtra("album_format_type", album_format_type)
            //最大数.
            intent.putExtra("append_max", append_max)
            intent.putExtra("ae_media", true)
            intent.putExtra("album_is_select_go", true)
            intent.putExtra("album_is_show_gif", is_show_gif)

            ActivityLauncher.startContextActivity(context, intent, request_code)
        }

        fun checkPermissionThenStart(context: Activity, album_format_type: Int, request_code: Int) {
            // The album starts only from inside the permission callback, never directly from this
            // method.
            PermissionUtils.helper.requestStoragePermission(context) {
                startMyMaterialAlbum(context, album_format_type, request_code)
            }
        }

        fun checkPermissionThenStartWithCrop(context: Activity, album_format_type: Int, request_code: Int, isShowCrop: Boolean, isContainSticker: Int) {
            PermissionUtils.helper.requestStoragePermission(context) {
                // Arguments are passed by position: isShowCrop becomes isAutoFinish, so true
                // finishes the caller, and isContainSticker becomes sourceIndex.
                startFromActivity(context, album_format_type, request_code, isShowCrop, isContainSticker)
            }
        }

        fun startFromActivity(context: Activity?, sourceType: Int, request_code: Int, isAutoFinish: Boolean, sourceIndex: Int) {
            if (context == null) {
                return
            }
            // Ads are closed before launching when the app key is reported invalid.
            if (SdkEntry.appKeyIsInvalid(context)) {
                AdManager.closeAd(context)
            }
            val intent = Intent(context, SelectMediaActivity::class.java)
            intent.putExtra("action_append", false)
            // The selection limit comes from the mediaCountLimit of a freshly built UI
            // configuration, not from the caller.
            intent.putExtra("append_max", UIConfiguration.Builder().get().mediaCountLimit)
            intent.putExtra("lottie_image", false)
            intent.putExtra("action_source", sourceType)
            intent.putExtra("action_source_index", sourceIndex)
            // album_format_type: 0 默认, 1 仅视频, 3 全部
            when (sourceType) {
                // Source types that match no branch below put no album_format_type extra.
                60 -> {
                    intent.putExtra("show.edit.addmenu.addimage", false)
                    intent.putExtra("album_format_type", 1)
                }
                61, 64, 94 -> {
                    //导视频
                    intent.putExtra("album_only", true)
                    intent.putExtra("album_format_type", 1)
                }
                // Per the format note above, these sources get 3, all media.
                0, 31, 67, 66 -> intent.putExtra("album_format_type", 3)
                83 -> intent.putExtra("album_format_type", 0)
                9998 -> {
                    // This source reports analytics events on both sides of the posted event.
                    AgentEvent.report("operate1", true)
                    intent.putExtra("show.edit.addmenu.addimage", false)
                    intent.putExtra("album_format_type", 1)
                    v.c.a.c.c().j(GlobalEvent.create(MainSeleteSpeechEventBean()))
                    AgentEvent.report("extractext_video_add")
                }
                else -> {
                }
            }

            context.startActivityForResult(intent, request_code)
            // finish() runs after the launch, so the intent is started while the caller is still
            // alive.
            if (isAutoFinish) {
                context.finish()
            }

        }

        @JvmStatic
        fun startAeTemplate(activity: Activity, aeInfo: AETemplateInfo, album_format_type: Int, request_code: Int, append_max: Int, isAutoFinish: Boolean) {
            // The whole intent is built inside the permission callback. Nothing is started, and
            // the caller is not finished, until that callback runs.
            PermissionUtils.helper.requestStoragePermission(activity) {
                val intent = Intent(activity, SelectMediaActivity::class.java)
                intent.putExtra("action_append", false)
                intent.putExtra("album_format_type", album_format_type)
                intent.putExtra("append_max", append_max)
                // The template info goes into the intent itself, so AETemplateInfo has to be a
                // type putExtra accepts.
                intent.putExtra("ae_template_info", aeInfo)
                activity.startActivityForResult(intent, request_code)
                if (isAutoFinish) {
                    activity.finish()
                }
            }
        }

        @JvmStatic
        fun startFromFragment(
                fragment: Fragment, append_max: Int, request_code: Int) {
            // The fragment must be attached. A detached fragment has a null context, and the
            // Intent cannot be built from it.
            val intent = Intent(fragment.context, SelectMediaActivity::class.java)
            // This is format 2, which the format note at startFromActivity does not list. Crop and
            // GIFs are always off here.
            intent.putExtra("album_format_type", 2)
            intent.putExtra("album_only", true)
            intent.putExtra("album_is_select_go", true)
            intent.putExtra("album_is_show_crop", false)
            intent.putExtra("append_max", append_max)
            intent.putExtra("album_is_show_gif", false)
            ActivityLauncher.startFragmentActivity(fragment, intent, request_code)
        }

        /**
         * 单个素材
         */

        @JvmStatic
        fun startSingleAlbum(context: Context, album_format_type: Int, action_append: Boolean, request_code: Int) {
            val intent = Intent(context, SelectMediaActivity::class.java)
            // action_append is always set to true, whatever value is passed in.
            intent.putExtra("action_append", true)
            intent.putExtra("album_only", true)
            intent.putExtra("append_max", 1)
            intent.putExtra("album_format_type", album_format_type)
            intent.putExtra("album_is_select_go", true)
            intent.putExtra("album_is_show_crop", false)
            (context as Activity).startActivityForResult(intent, request_code)
        }
    }
}
