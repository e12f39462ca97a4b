/*
 * Shows a dialog that recommends a template, using a RecommendTemplateEntities.Entities that has
 * to be set before the first show(), because onCreate binds the views and fills them from it
 * straight away. When the entity's video URL is empty, a sized cover image is shown. Otherwise a
 * looping video player is sized to the cover's aspect ratio and shows the cover until the video is
 * prepared. The go button opens either a web link or the template detail screen, and the close
 * button dismisses. Dismissing stops the shared GSY video manager and drops the player, so
 * pauseVideo and resumeVideo then do nothing.
 */
package app.dialog4

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.cylerix.R
import com.cylerix.common.browse.BrowseWebActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.RecommendTemplateEntities
import com.cylerix.core.api.entities.TemplateEntities
import com.cylerix.function.template.TemplateDetailActivity
import com.cylerix.view.PreviewFrameLayout
import com.cylerix.view.video.VideoPlayer
import com.syvitia.imageshow.ImageShow
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

import app.dialog2.AppDialog
import app.media.ImageLoader2
import app.editor.log.DisplayUtil

/**
 * 模板推荐Dialog
 */
class RecommendTemplateDialog(context: Context) :
    AppDialog(context, R.style.CommonDialogStyle), View.OnClickListener {
    var titleView: android.widget.TextView? = null
    var contentView: android.widget.TextView? = null
    var goButton: android.widget.TextView? = null
    var closeButton: android.widget.ImageView? = null
    /**
     * Read by setupContent during onCreate and by openTemplate, so it has to be assigned before
     * show() is called.
     */
    private var entities: RecommendTemplateEntities.Entities? = null
    /**
     * Set to null by the dismiss listener; pauseVideo and resumeVideo check it so they return
     * early once the dialog is gone.
     */
    private var videoPlayer: VideoPlayer? = null
    private var coverImage: ImageView? = null
    private var previewFrame: PreviewFrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.dialog_recommend_template)
        // bindViews has to run first because setupContent writes into the views it looks up.
        bindViews()
        setupContent()
    }

    fun setEntities(entities: RecommendTemplateEntities.Entities) {
        this.entities = entities
    }

    private fun bindViews() {
        titleView = findViewById(com.cylerix.android.videoeditor.R.id.tv_title)
        contentView = findViewById(R.id.tv_content)
        goButton = findViewById<TextView>(com.cylerix.android.videoeditor.R.id.tv_go)
        closeButton = findViewById<ImageView>(com.cylerix.android.videoeditor.R.id.iv_close)
        coverImage = findViewById<ImageView>(com.cylerix.android.videoeditor.R.id.iv_show)
        previewFrame = findViewById<PreviewFrameLayout>(com.cylerix.android.videoeditor.R.id.previewFrame)
        videoPlayer = findViewById(com.cylerix.android.videoeditor.R.id.exoPlayer)
        goButton!!.setOnClickListener(this@RecommendTemplateDialog)
        closeButton!!.setOnClickListener(this@RecommendTemplateDialog)
    }

    fun setupContent() {
        val entities = this.entities
        // The cover height is 54% of the screen height and the width is 9/16 of that. For example,
        // a 2000 px screen gives 1080 px high and 607 px wide (1080 × 0.5625 = 607.5, truncated).
        val imageHeight =
            (DisplayUtil.getScreenHeight() * 0.54).toInt()
        val imageWidth =
            (imageHeight * 0.5625).toInt()
        titleView?.text = entities?.title
        // Null or empty content hides the text view completely instead of leaving a blank gap.
        if (TextUtils.isEmpty(entities?.content)) {
            contentView?.visibility = View.GONE
        } else {
            contentView?.text = entities?.content
        }

        setCancelable(true)
        // The back key closes the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false)

        // Stops playback through the shared GSYVideoManager instance and clears the player
        // reference, so later pause or resume calls return early.
        setOnDismissListener {
            if (videoPlayer != null) {
                GSYVideoManager.instance().stop()
                videoPlayer = null
            }
        }

        // Only an empty, non-null video URL takes the image branch; a null URL falls through to
        // the video branch.
        if (entities?.videoUrl?.isEmpty() == true) {
            previewFrame?.visibility = View.GONE
            coverImage?.layoutParams?.height = imageHeight
            coverImage?.layoutParams?.width = imageWidth
            coverImage?.visibility = View.VISIBLE
            ImageShow.getInstance().loadImageSized(context, entities!!.coverUrl, coverImage, entities.coverWidth, entities.coverHeight)
        } else {
            val width = entities!!.coverWidth.toFloat()
            val height = entities.coverHeight.toFloat()
            // The frame aspect ratio is cover width over height, computed in floats. For example,
            // 720 × 1280 gives 0.5625, whereas integer division would give 0.
            previewFrame?.setAspectRatio((width / height).toDouble())
            coverImage?.visibility = View.GONE
            previewFrame?.visibility = View.VISIBLE
            // The cover is loaded onto the player and shown first, so something is visible while
            // the video prepares.
            ImageLoader2.loadImage(context, videoPlayer?.ivCover, entities.coverUrl, DisplayUtil.dpToPx(0f), false)
            videoPlayer?.ivCover?.visibility = View.VISIBLE
            videoPlayer?.hideControlView()
            // Turns off touch, rotation, fullscreen and Wi-Fi prompts, turns on caching while
            // playing and looping, and then binds everything to videoPlayer through build.
            GSYVideoOptionBuilder().setIsTouchWiget(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setNeedShowWifiTip(false)
                .setUrl(entities.videoUrl)
                .setCacheWithPlay(true)
                .setLooping(true)
                .setOnTouchIntercept(false)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onStartPrepared(url: String, vararg objects: Any) {
                        super.onStartPrepared(url, *objects)
                    }

                    override fun onPrepared(url: String, vararg objects: Any) {
                        super.onPrepared(url, *objects)
                        // 延迟隐藏封面，避免画面出现前闪烁
                        videoPlayer?.postDelayed({
                            // Uses safe calls because the dialog may be dismissed, and videoPlayer
                            // nulled, within the 400 ms delay.
                            videoPlayer?.ivCover?.visibility = View.GONE
                        }, 400)
                    }

                    override fun onAutoComplete(url: String, vararg objects: Any) {
                        super.onAutoComplete(url, *objects)
                    }
                })
                .build(videoPlayer)
        }
    }

    /**
     * 打开模板页
     */
    fun openTemplate() {
        // A non-empty jumpUrl takes priority: the click is reported and a web page is opened. A
        // null or empty one leads to the template detail screen instead.
        val linkUrl = entities?.entitiesInfo?.jumpUrl
        if (linkUrl?.isNotEmpty() == true) {
            AgentEvent.report("template_click")
            BrowseWebActivity.startWithUrl(
                context,
                entities?.entitiesInfo?.jumpUrl
            )
            dismiss()
        } else {
            // Copies each field of entitiesInfo into a TemplateEntities entity. Every !! throws
            // NullPointerException when entitiesInfo or that field is null, and this happens
            // before any screen is opened or the event is reported.
            val entity = TemplateEntities().Entities().apply {
                id = entities?.entitiesInfo?.id!!
                name = entities?.entitiesInfo?.name!!
                icon = entities?.entitiesInfo?.icon!!
                videoUrl = entities?.entitiesInfo?.videoUrl!!
                url = entities?.entitiesInfo?.url!!
                width = entities?.entitiesInfo?.width!!
                height = entities?.entitiesInfo?.height!!
                pictureCount = entities?.entitiesInfo?.pictureCount!!
                videoCount = entities?.entitiesInfo?.videoCount!!
                textCount = entities?.entitiesInfo?.textCount!!
                payStatus = entities?.entitiesInfo?.payStatus!!
                sortId = entities?.entitiesInfo?.sortId!!
            }
            TemplateDetailActivity.startWithEntities(context, entity)
            AgentEvent.report("template_click")
            dismiss()
        }
    }

    /**
     * 暂停播放
     */
    fun pauseVideo() {
        // Returns early after dismissal, once the dismiss listener has cleared the player.
        videoPlayer ?: return
        videoPlayer?.onVideoPause()
    }

    /**
     * 恢复播放
     */
    fun resumeVideo() {
        videoPlayer ?: return
        videoPlayer?.let {
            it.onVideoResume()
            // Cover visibility follows whether the shared manager is actually playing after the
            // resume, so a player that does not restart keeps showing its cover.
            val resumed = it.getGSYVideoManager().isPlaying
            if (resumed) {
                it.ivCover?.visibility = View.GONE
            } else {
                it.ivCover?.visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            com.cylerix.android.videoeditor.R.id.tv_go -> {
                openTemplate()
            }
            com.cylerix.android.videoeditor.R.id.iv_close -> {
                dismiss()
            }
        }
    }

    companion object Launcher {
        /**
         * 创建并显示弹窗
         */
        fun show(context: Context, entities: RecommendTemplateEntities.Entities): RecommendTemplateDialog {
            val dialog = RecommendTemplateDialog(context)
            // The entity is set before show() because the first show() runs onCreate, which reads
            // it.
            dialog.setEntities(entities)
            dialog.show()
            // The window attributes are changed after show(), once the window exists. Width -1 is
            // MATCH_PARENT and height -2 is WRAP_CONTENT, so the dialog spans the screen width, is
            // centred and has no decor padding.
            val window = dialog.window
            var layoutParams: WindowManager.LayoutParams? = window?.attributes
            layoutParams?.width = (-1).toInt()
            layoutParams?.height = (-2).toInt()
            window?.setGravity(Gravity.CENTER)
            window?.decorView?.setPadding(0, 0, 0, 0)
            window?.attributes = layoutParams

            return dialog
        }
    }
}
