/*
 * Shows a horizontal row of share targets, built from whichever known apps are installed, and
 * sends the current video to the one the user taps. The list is built once in the constructors and
 * again each time the view is made VISIBLE. The caller sets isMacron and videoPath; the click
 * listener reads both when an item is tapped. A Facebook share stores a CallbackManager, and the
 * host must feed activity results to it through setFbCallBackManager so that FacebookShareCallback
 * gets its result.
 */
package com.cylerix.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.R
import com.cylerix.adapter.ThirdShareAppAdapter
import com.cylerix.core.agent.AgentEvent
import com.cylerix.model.LocalAppInfo
import com.cylerix.tiktokapi.TikTokEntryActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer

import app.ads.AdManager
import app.editor.host.ItemListener
import app.permission.ToastUtil
import app.share.ShareUtils

class MainShareView : RelativeLayout {

    private val TAG = MainShareView::class.java.simpleName
    /**
     * When true, populateShareApps leaves out the first group of four packages, and taps pass
     * isFree as false. It starts false, so the list built in the constructors includes that group.
     */
    private var isMacron = false
    /**
     * Passed unchanged to each share call at tap time, so it can be set after the list is built;
     * it is not checked here.
     */
    private var videoPath: String?=null
    /**
     * Set to GONE after any tap on a non-null item; if it is null, nothing is hidden.
     */
    var container: View? = null
    /**
     * Null until the Facebook entry is tapped; each Facebook share replaces it with the manager
     * returned by ShareUtils.shareToFacebook.
     */
    private var callbackManager: CallbackManager? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Does not rebuild the list itself; the filter applies at the next setVisibility(VISIBLE),
     * while taps read the new value at once.
     */
    fun setIsMacron(isMacron: Boolean) {
        this.isMacron = isMacron
    }

    fun setVideoPath(videoPath: String?) {
        this.videoPath = videoPath
    }

    /**
     * Builds a new list on every call, in a fixed order: the optional first group, then the other
     * installed apps, then a "More" entry that is always last. For example, with isMacron true and
     * only WhatsApp and Gmail installed, the list holds three items: WhatsApp, Gmail, More.
     */
    private fun populateShareApps(ctx: Context) {
        val shareAppList: java.util.ArrayList<LocalAppInfo> = java.util.ArrayList()
        if (!isMacron) {
            // TikTok is detected through its own ShareUtils helper; every other entry uses
            // isPackageInstalled with a package name.
            if (ShareUtils.isTikTokInstalled(ctx)) {
                shareAppList.add(
                    LocalAppInfo(
                        "com.zhiliaoapp.musically",
                        R.drawable.ve_share_tiktok,
                        0,
                        0,
                        ctx.getString(R.string.share_txt_share5),
                        "share_tiktok"
                    )
                )
            }
            if (ShareUtils.isPackageInstalled(ctx, "in.mohalla.video")) {
                shareAppList.add(
                    LocalAppInfo(
                        "in.mohalla.video",
                        R.drawable.ve_share_moj,
                        0,
                        0,
                        ctx.getString(R.string.share_txt_share14),
                        "share_moj"
                    )
                )
            }
            if (ShareUtils.isPackageInstalled(ctx, "com.eterno.shortvideos")) {
                shareAppList.add(
                    LocalAppInfo(
                        "com.eterno.shortvideos",
                        R.drawable.ve_share_jo,
                        0,
                        0,
                        ctx.getString(R.string.share_txt_share15),
                        "share_josh"
                    )
                )
            }
            if (ShareUtils.isPackageInstalled(ctx, "com.google.android.youtube")) {
                shareAppList.add(
                    LocalAppInfo(
                        "com.google.android.youtube",
                        R.drawable.ve_share_youtub,
                        0,
                        0,
                        "YouTube",
                        "share_youtube"
                    )
                )
            }

        }

        if (ShareUtils.isPackageInstalled(ctx, "com.facebook.katana")) {
            shareAppList.add(
                LocalAppInfo(
                    "com.facebook.katana",
                    R.drawable.ve_share_fb_1,
                    0,
                    0,
                    ctx.getString(R.string.share_txt_share4),
                    "share_facebook"
                )
            )
        }
        if (ShareUtils.isPackageInstalled(ctx, "com.whatsapp")) {
            shareAppList.add(
                LocalAppInfo(
                    "com.whatsapp",
                    R.drawable.ve_share_wap,
                    0,
                    0,
                    ctx.getString(R.string.share_txt_share1),
                    "share_whatsapp"
                )
            )
        }
        if (ShareUtils.isPackageInstalled(ctx, "com.instagram.android")) {
            shareAppList.add(
                LocalAppInfo(
                    "com.instagram.android",
                    R.drawable.ve_share_instagram_1,
                    0,
                    0,
                    ctx.getString(R.string.share_txt_share3),
                    "share_instagram"
                )
            )
        }
        if (ShareUtils.isPackageInstalled(ctx, "com.snapchat.android")) {
            shareAppList.add(
                LocalAppInfo(
                    "com.snapchat.android",
                    R.drawable.ve_share_snap,
                    0,
                    0,
                    ctx.getString(R.string.share_txt_share2),
                    "share_snapchat"
                )
            )
        }

        if (ShareUtils.isPackageInstalled(ctx, "org.telegram.messenger")) {
            shareAppList.add(
                LocalAppInfo(
                    "org.telegram.messenger",
                    R.drawable.ve_share_telegram,
                    0,
                    0,
                    ctx.getString(R.string.share_txt_share7),
                    "share_telegram"
                )
            )
        }
        if (ShareUtils.isPackageInstalled(ctx, "com.tencent.mobileqq")) {
            shareAppList.add(
                LocalAppInfo(
                    "com.tencent.mobileqq",
                    R.drawable.ve_share_qq,
                    0,
                    0,
                    ctx.getString(R.string.share_txt_share9),
                    "share_qq"
                )
            )
        }
        if (ShareUtils.isPackageInstalled(ctx, "com.tencent.mm")) {
            shareAppList.add(
                LocalAppInfo(
                    "com.tencent.mm",
                    R.drawable.ve_share_wc,
                    0,
                    0,
                    ctx.getString(R.string.share_txt_share10),
                    "share_wechat"
                )
            )
        }

        if (ShareUtils.isPackageInstalled(ctx, "com.google.android.gm")) {
            shareAppList.add(
                LocalAppInfo(
                    "com.google.android.gm",
                    R.drawable.ve_share_gmail,
                    0,
                    0,
                    ctx.getString(R.string.share_txt_share12),
                    "share_gmail"
                )
            )
        }
        if (ShareUtils.isPackageInstalled(ctx, "com.microsoft.office.outlook")) {
            shareAppList.add(
                LocalAppInfo(
                    "com.microsoft.office.outlook",
                    R.drawable.ve_share_mo,
                    0,
                    0,
                    ctx.getString(R.string.share_txt_share13),
                    "share_outlook"
                )
            )
        }
        // "More" entry without a package name
        shareAppList.add(
            LocalAppInfo(
                null,
                R.drawable.svg_more_right_2_28dp,
                R.color.white,
                R.color.color_share_more_bg,
                ctx.getString(R.string.home_txt_more),
                null
            )
        )
        // On a rebuild only the data is swapped, and the listener from the first build is kept.
        // The cast requires the adapter already set on this RecyclerView to be a
        // ThirdShareAppAdapter.
        val rv = findViewById<RecyclerView>(R.id.shareRecyclerView)
        if (rv.adapter !=null){
            var shareItemAdapter = rv.adapter as ThirdShareAppAdapter
            shareItemAdapter.setApps(shareAppList)
        }else{
            val shareItemAdapter = ThirdShareAppAdapter()
            rv.adapter = shareItemAdapter
            shareItemAdapter.setApps(shareAppList)
            // The listener is created only once, so it keeps the Context from the first call for
            // every later tap.
            shareItemAdapter.setListener(ShareItemClickListener(ctx))

        }

    }

    /**
     * The layout must contain shareRecyclerView. Its layout manager is set before
     * populateShareApps, which finds the same view by id.
     */
    private fun initView(context: Context) {
        RelativeLayout.inflate(context, R.layout.view_main_home_share_layout, this)
        findViewById<RecyclerView>(R.id.shareRecyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Runs during construction, before any setter can be called, so isMacron is false and
        // videoPath is null at this point.
        populateShareApps(context)

    }

    /**
     * Does nothing until a Facebook share has created callbackManager. The host must call it from
     * its activity result handling, or FacebookShareCallback is never invoked.
     */
    fun setFbCallBackManager(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The list is rebuilt only when the view becomes VISIBLE. This picks up apps installed or
     * removed since the last build, and any change to isMacron.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) {
            populateShareApps(context)
        }
    }


    /**
     * An inner class, so it reads the outer isMacron, videoPath and container at tap time and
     * writes the outer callbackManager.
     */
    inner class ShareItemClickListener(private val context: Context) :
        ItemListener<LocalAppInfo> {
        override fun onItemChanged(position: Int, info: LocalAppInfo?) {
            // A null item is ignored outright: nothing is reported and the container is not
            // hidden.
            info ?: return
            // The "More" entry has a null report name, so it reports nothing here.
            if (!TextUtils.isEmpty(info.eventReport)) {
                AgentEvent.reportAndFB(info.eventReport)
            }
            var isFree =!isMacron
            // TikTok and Facebook have their own share calls. Every other package, including the
            // "More" entry's null package, goes to shareFileChooser.
            if (info.pkgName == "com.zhiliaoapp.musically") {
                // An empty Bundle is passed as the extras.
                val bundle = Bundle()
                if (isFree){
                    // The flag is set before the share starts, and only when isFree is true.
                    TikTokEntryActivity.pendingShareReport = true
                }
                (ShareUtils.shareToTikTokWithExtras(
                    context,
                    videoPath,
                    null,
                    isFree,
                    bundle
                ))
            } else if (info.pkgName == "com.facebook.katana") {
                // The cast requires the listener's Context to be an Activity. The returned manager
                // is kept so that setFbCallBackManager can route the result back to
                // FacebookShareCallback.
                callbackManager = ShareUtils.shareToFacebook(
                    context as Activity, videoPath, "#MagicVideoMaker ", isFree,
                    FacebookShareCallback(isFree,info)
                )
            } else {
                (ShareUtils.shareFileChooser(context, info.pkgName, videoPath))
            }
            // The container is hidden right after the share call in every branch, whatever the
            // outcome of the share.
            container?.visibility = GONE
        }

        override fun onItemSelected(position: Int) {
        }
        override fun onItemAdded(item: LocalAppInfo) {
        }

        /**
         * Returns false for every position.
         */
        override fun isItemValid(position: Int): Boolean {
            return false
        }
        /**
         * isFree is captured when the item is tapped, so a later setIsMacron call does not change
         * how this result is handled.
         */
        inner class FacebookShareCallback(val isFree:Boolean,private val info: LocalAppInfo):
            FacebookCallback<Sharer.Result?> {
            /**
             * A cancelled share does nothing and reports nothing.
             */
            override fun onCancel() {}
            /**
             * On error, falls back to the file chooser with the Facebook package name and the same
             * video path.
             */
            override fun onError(error: FacebookException) {
                (ShareUtils.shareFileChooser(context, info.pkgName, videoPath))
            }

            /**
             * Only a successful share shows the success toast and sends the success event. The ad
             * is preloaded only when the share was started with isFree true.
             */
            override fun onSuccess(result: Sharer.Result?) {
                ToastUtil.showResId(R.string.index_txt_success)
                AgentEvent.reportAndFB("share_facebook_success")
                Log.i(TAG, "share to onSuccess\uff0cshow benefit ad")
                if (isFree){
                    AdManager.preloadAd(context)
                }
            }
        }
    }



}
