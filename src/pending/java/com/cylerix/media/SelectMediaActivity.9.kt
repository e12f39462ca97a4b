package com.cylerix.media

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.cylerix.R
import com.cylerix.api.SdkEntry
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.VirtualVideo
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.listener.CommonListener
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.utils.MD5Utils
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.media.adapter.FileSelectListAdapter
import com.cylerix.media.adapter.MediaCheckedAdapter
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.media.gif.GifMainFragment
import com.cylerix.media.google.GooglePhotoFragment
import com.cylerix.media.material.MaterialMainFragment
import com.cylerix.media.material.MyMaterialMainFragment
import com.cylerix.model.ExtPicInfo
import com.cylerix.model.ImageItem
import com.cylerix.model.VideoOb
import com.google.android.gms.auth.api.signin.GoogleSignIn
import app.ui.lifecycle.LifecycleListener
import app.ads.AdManager
import app.editor.host.ActionListener
import app.editor.host.Selectable
import app.media.DialogToastUtils
import app.media.EditorUtils
import app.editor.media.PathUtils
import app.model.info.ImageMediaPair
import app.permission2.PermissionManager
import app.view.gesture.TouchHandler
import app.editor.log.FileUtils2
import app.editor.log.UiLogger
import kotlinx.android.synthetic.main.activity_select_media.*

class SelectMediaActivity :
        BaseActivity<LifecycleListener>(),
        BaseSelectFragment.MediaSelectCallback,
        Selectable,
        MediaListAdapter.SelectListener,
        TouchHandler,
        ActionListener {

    private var fileSelectAdapter: FileSelectListAdapter? = null
    private var videoFragment: VideoSelectFragment? = null
    private var photoSelectFragment: PhotoSelectFragment? = null
    private var pendingImageItem: ImageItem? = null
    private var videoPhotoSelectFragment: VideoPhotoSelectFragment? = null
    private var fileGroupChanged = false
    private var materialMainFragment: MaterialMainFragment? = null
    private var myMaterialMainFragment: MyMaterialMainFragment? = null
    private var gifMainFragment: GifMainFragment? = null
    private var gifTopView: View? = null
    private var googlePhotoFragment: GooglePhotoFragment? = null
    private var selectMode = 0
    private var compressingVideo: VirtualVideo? = null
    private var checkedAdapter: MediaCheckedAdapter? = null
    private var isPreview = false
    private var videoPhotoPageIndex = 0
    private var autoFinish = false
    private val photoPageIndex: Int
    private val videoPageIndex: Int
    private val materialTabIndex: Int
    private val gifTabIndex: Int
    private val myMaterialTabIndex: Int
    private val googlePhotoTabIndex: Int
    private val pictureRequestCode: Int
    private var currentTab = 0
    private var dragFromPosition = 0
    private val isDragEnabled: Boolean

    fun dispatchSelectedMedia(mediaObject: MediaObject) {
        when (selectMode) {
            1 -> {
                videoFragment?.refreshCurrentMedia(mediaObject)
                if (currentTab == myMaterialTabIndex) {
                    myMaterialMainFragment?.notifyObjectSelected(mediaObject)
                }
                if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.removeItem(mediaObject)
                }
            }
            2 -> {
                photoSelectFragment?.refreshCurrentMedia(mediaObject)
                if (currentTab == myMaterialTabIndex) {
                    myMaterialMainFragment?.notifyObjectSelected(mediaObject)
                }
                if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.removeItem(mediaObject)
                }
            }
            else -> {
                when {
                    currentTab == materialTabIndex -> materialMainFragment?.refreshCurrentMedia(mediaObject)
                    currentTab == gifTabIndex -> gifMainFragment?.addMediaObject(mediaObject)
                    currentTab == myMaterialTabIndex -> {
                        myMaterialMainFragment?.notifyObjectSelected(mediaObject)
                    }
                    currentTab == googlePhotoTabIndex -> {
                        googlePhotoFragment?.removeItem(mediaObject)
                    }
                    mVpMedia.currentItem == videoPhotoPageIndex -> {
                        videoPhotoSelectFragment?.refreshCurrentMedia(mediaObject)
                    }
                    mVpMedia.currentItem == videoPageIndex -> {
                        videoFragment?.refreshCurrentMedia(mediaObject)
                    }
                    mVpMedia.currentItem == photoPageIndex -> {
                        photoSelectFragment?.refreshCurrentMedia(mediaObject)
                    }
                }
            }
        }
    }

    override fun getSelectMode(): Int = selectMode

    // Imports scenes one at a time from the front of the list and recurses until the list is
    // empty. allSize is the starting count, so allSize - scenes.size is how many are already done.
    fun compressVideos(allSize: Int, scenes: ArrayList<Scene>, onFinished: Runnable) {
        // An empty list, or dragging being disabled, skips compression and goes straight to the
        // finish branch.
        if (scenes.size != 0 && isDragEnabled) {
            val mediaObject = scenes[0].firstMediaObject!!
            val srcPath = mediaObject.mediaPath
            // The copy's name comes from the MD5 of the source path, so the same source always
            // maps to the same cached file.
            val dstPath = PathUtils.getCompressVideoPath(MD5Utils.getMD5(srcPath))

            UiLogger.logDebug(startTime, "compressVideo:$dstPath")
            // Reuse an earlier compressed copy when it is at least as long as the source
            if (FileUtils2.pathExists(dstPath)) {
                // A cached copy shorter than its source is deleted and compressed again.
                if (VirtualUtils.getVideoDuration(dstPath) >= VirtualUtils.getVideoDuration(srcPath)
                ) {
                    scenes[0].importMedia(dstPath, MediaType.MEDIA_VIDEO_TYPE)
                    scenes.removeAt(0)
                    // A cache hit consumes the scene and moves on to the next one without
                    // compressing.
                    compressVideos(allSize, scenes, onFinished)
                    return
                } else {
                    FileUtils2.deletePath(dstPath)
                }
            }
            // Scale so that the longer side becomes 1080
            val mediaRatio = mediaObject.width * 1.0f / mediaObject.height
            var targetWidth = 1080
            var targetHeight = 1080
            if (mediaRatio > 1) {
                targetHeight = (1080 / mediaRatio).toInt()
            } else {
                targetWidth = (1080 * mediaRatio).toInt()
            }
            // The result is kept in compressingVideo so the running compression stays reachable
            // from the activity.
            compressingVideo = VirtualUtils.compressVideo(this, srcPath, dstPath, targetWidth, targetHeight, 16.0f, 30, object : CommonListener {
                override fun onStart() {
                }

                override fun onSuccess() {
                    // The chain only continues while an editing video exists and no preview is
                    // showing. Otherwise the remaining scenes are left unprocessed and onFinished
                    // is not run from here.
                    if (getEditingVideo(this@SelectMediaActivity) != null && !isPreviewShowing(this@SelectMediaActivity)) {
                        if (scenes.size >= 1) {
                            scenes[0].importMedia(dstPath, MediaType.MEDIA_VIDEO_TYPE)
                            scenes.removeAt(0)
                        }
                        loadMediaAtPosition(this@SelectMediaActivity, allSize, scenes, onFinished)
                    }
                }

                // A failed scene is removed without importing, so it keeps its original media. The
                // partial output file is deleted.
                override fun onError(code: Int, msg: String) {
                    DialogToastUtils.dismissProgress()
                    if (getEditingVideo(this@SelectMediaActivity) != null && !isPreviewShowing(this@SelectMediaActivity)) {
                        FileUtils2.deletePath(dstPath)
                        if (scenes.size >= 1) {
                            scenes.removeAt(0)
                        }
                        loadMediaAtPosition(this@SelectMediaActivity, allSize, scenes, onFinished)
                    }
                }

                override fun onProgress(progress: Float) {
                    UiLogger.logDebug(getSavedPath(this@SelectMediaActivity), "compressVideo $progress" + "allSize:" + allSize)
                    val cacheManager = getCacheManager(this@SelectMediaActivity) ?: return
                    val msg = getString(R.string.index_txt_compression, progress.toInt().toString() + "%")
                    // Example: allSize 5 with 3 scenes left shows "(2/5)".
                    val info = String.format("(%s/%s)", allSize - scenes.size, allSize)
                    cacheManager.setMessage(msg + info)
                }
            })
        } else {
            // Only hiding the progress is posted to the UI thread. onFinished runs right away on
            // the calling thread.
            runOnUiThread(object : Runnable {
                override fun run() {
                    val cacheManager = getCacheManager(this@SelectMediaActivity)
                    if (cacheManager != null) {
                        cacheManager.hide()
                    }
                }
            })
            // Every path that reaches the end of the list ends here, including the empty-list
            // case.
            onFinished.run()
        }
    }

    // A media whose path hash is already in the checked list replaces the entry at position. Any
    // other media is added as a new selection. A null path hashes as 0.
    fun toggleMediaSelection(position: Int, mediaObject: MediaObject?) {
        if (mediaObject == null) {
            return
        }
        val imageItem = toggleSelection(mediaObject)
        val isAdded = checkedAdapter?.containsHash(mediaObject.mediaPath?.hashCode() ?: 0)
        if (isAdded!!) {
            checkedAdapter?.replaceItem(position, ImageMediaPair(imageItem, mediaObject))
        } else {
            notifyMediaSelected(imageItem, mediaObject)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                9991 -> {
                    val scene = intent?.getParcelableExtra<Scene>("intent_extra_scene")
                    if (scene != null) {
                        addSelectedMedia(scene.firstMediaObject)
                    }
                }
                992 -> {
                    val scene = intent?.getParcelableExtra<Scene>("intent_extra_scene")
                    if (scene != null) {
                        addSelectedMedia(scene.firstMediaObject)
                    }
                }
                989 -> {
                    // dragFromPosition is reset to -1 after use, so a later result with the same
                    // code cannot reapply it. Results that arrive with no position recorded are
                    // ignored.
                    if (dragFromPosition >= 0) {
                        val scene = intent?.getParcelableExtra<Scene>("intent_extra_scene")
                        if (scene != null) {
                            val mediaObject = scene.firstMediaObject
                            toggleMediaSelection(dragFromPosition, mediaObject)
                        }
                        dragFromPosition = -1
                    }
                }
                990 -> {
                    if (dragFromPosition >= 0) {
                        val scene = intent?.getParcelableExtra<Scene>("intent_extra_scene")
                        if (scene != null) {
                            val mediaObject = scene.firstMediaObject
                            toggleMediaSelection(dragFromPosition, mediaObject)
                        }
                        dragFromPosition = -1
                    }
                }
                993 -> {
                    val extPicInfo = intent?.getParcelableExtra<ExtPicInfo>("extra_ext_pic_info")
                    val mediaObject = intent?.getParcelableExtra<MediaObject>("extra_media_objects")
                    if (mediaObject != null) {
                        // All three start/end pairs of the tag are filled from the same trim
                        // range.
                        val tag = VideoOb(mediaObject.trimStartValue, mediaObject.trimEndValue, mediaObject.trimStartValue, mediaObject.trimEndValue, mediaObject.trimStartValue, mediaObject.trimEndValue, 1, extPicInfo, 1)
                        mediaObject.tag = tag
                        // Here the position is only consumed when a media object came back.
                        if (dragFromPosition >= 0) {
                            toggleMediaSelection(dragFromPosition, mediaObject)
                            dragFromPosition = -1
                        }
                    }
                }
                105 -> {
                    val extPicInfo = intent?.getParcelableExtra<ExtPicInfo>("extra_ext_pic_info")
                    val mediaList = intent?.getParcelableArrayListExtra<MediaObject>("extra_media_list") as ArrayList<MediaObject>
                    val isextpic = intent?.getIntExtra("extra_media_objects_ext_isextpic", 0) ?: 0
                    // Only the first entry of the returned list is used.
                    val mediaObject = mediaList[0]
                    if (mediaObject != null) {
                        val tag = VideoOb(mediaObject.trimStartValue, mediaObject.trimEndValue, mediaObject.trimStartValue, mediaObject.trimEndValue, mediaObject.trimStartValue, mediaObject.trimEndValue, isextpic, extPicInfo, 1)
                        mediaObject.tag = tag
                        addSelectedMedia(mediaObject)
                    }
                }
                pictureRequestCode -> {
                    // A picture result only needs the folders rescanned. A video result is first
                    // inserted into the media store.
                    if (intent!!.hasExtra("intent_key_picture_path")) {
                        when (selectMode) {
                            0 -> {
                                photoSelectFragment?.reloadCurrentFolder()
                                videoFragment?.reloadCurrentFolder()
                                videoPhotoSelectFragment?.reloadCurrentFolder()
                            }
                            1 -> {
                                videoFragment?.reloadCurrentFolder()
                            }
                            2 -> {
                                photoSelectFragment?.reloadCurrentFolder()
                            }
                        }
                    } else {
                        val videoPath = intent.getStringExtra("intent_key_video_path")
                        if (!TextUtils.isEmpty(videoPath)) {
                            try {
                                val vi = VirtualUtils.getVideoInfo(videoPath)
                                EditorUtils.insertVideoMedia(this, videoPath, vi.duration, vi.width, vi.height)
                            } catch (e: Exception) {
                            } finally {
                                // The folders are reloaded in finally, even when reading the video
                                // info or inserting it throws.
                                when (selectMode) {
                                    0 -> {
                                        photoSelectFragment?.reloadCurrentFolder()
                                        videoFragment?.reloadCurrentFolder()
                                        videoPhotoSelectFragment?.reloadCurrentFolder()
                                    }
                                    1 -> {
                                        videoFragment?.reloadCurrentFolder()
                                    }
                                    2 -> {
                                        photoSelectFragment?.reloadCurrentFolder()
                                    }
                                }
                            }
                        } else {
                            Log.d(startTime, "path  is  null")
                        }
                    }
                }
                // A result under this code is passed straight back to this activity's caller.
                10 -> {
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                994 -> {
                    val hasCut = intent?.getBooleanExtra("key_has_cut", false)
                    // A cut result adds the scene and returns, so the trailing refreshCheckedState
                    // is not reached.
                    if (hasCut != null && hasCut) {
                        val scene = intent?.getParcelableExtra<Scene>("intent_extra_scene")
                        if (scene != null) {
                            addSelectedMedia(scene.firstMediaObject)
                            refreshCheckedState()
                        }
                        return
                    }

                    val hasSelect = intent?.getBooleanExtra("key_has_select", false)
                    if (hasSelect != null && hasSelect) {
                        // pendingImageItem is added only when the result confirms the selection.
                        // It is cleared either way.
                        val item = pendingImageItem
                        if (item != null) {
                            addSelectedMedia(getMediaObject(item))
                        }
                    }
                    pendingImageItem = null
                }
                RC_SIGN_IN -> {
                    val result = GoogleSignIn.getSignedInAccountFromIntent(intent)
                    googlePhotoFragment?.handleSignInResult(result)
                }
            }
            // Runs after every OK result except the cut path of 994, which refreshes on its own.
            refreshCheckedState()
        } else {
            // A cancel under this code is passed on to this activity's caller.
            if (requestCode == 10) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            } else if (requestCode == RC_SIGN_IN) {
                // A cancelled or failed sign-in still goes to the fragment. If reading the result
                // throws, the fragment's loading is re-enabled instead.
                try {
                    val result = GoogleSignIn.getSignedInAccountFromIntent(intent)
                    googlePhotoFragment?.handleSignInResult(result)
                } catch (e: Exception) {
                    googlePhotoFragment?.setLoadingEnabled(true)
                }
            }

            // Every non-OK result reloads the lists for the current mode without the flag that the
            // fragments' reload takes.
            when (selectMode) {
                1 -> {
                    videoFragment?.reloadFolder(false)
                }
                2 -> {
                    photoSelectFragment?.reloadCurrentPath(false)
                }
                else -> {
                    photoSelectFragment?.reloadCurrentPath(false)
                    videoFragment?.reloadFolder(false)
                    videoPhotoSelectFragment?.reloadFolder(false)
                }
            }
        }
    }

    override fun onAdd() {
        val fragment = supportFragmentManager.findFragmentById(R.id.frFileSelect)
        showFragment(fragment, false)

        collapseIfHasSelection()
        // The checked ids are cleared after the fragment is shown, so the list comes back with
        // nothing checked.
        fileSelectAdapter?.checkedIds?.clear()
        fileSelectAdapter?.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        // Back first closes the bucket list, then the GIF overlay. Only after that does it leave
        // the screen.
        if (rlBucketList.visibility == View.VISIBLE) {
            hideBucketList()
            return
        }
        if (gifTopView != null) {
            val view = window.decorView as FrameLayout
            val index = view.indexOfChild(gifTopView)
            // The overlay is removed only if it is still a child of the decor view. Back is
            // consumed either way.
            if (index != -1) {
                view.removeView(gifTopView)
                gifTopView = null
            }
            return
        }

        AgentEvent.report("add_cancel")
        // Once the file groups have changed, leaving reports RESULT_OK with an empty intent
        // instead of the default cancel.
        if (fileGroupChanged) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
            return
        }

        super.onBackPressed()
    }

    override fun onClose() {
        fileSelectAdapter?.checkedIds?.clear()
        fileSelectAdapter?.notifyDataSetChanged()

        val fragment = supportFragmentManager.findFragmentById(R.id.frFileSelect)
        switchFragment(fragment, false, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // startTime is used as the log tag elsewhere in this class, so it is set before anything
        // else runs.
        startTime = "SelectMediaActivity"
        val intent = obtainStartIntent()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_media)
        if (SdkEntry.appKeyIsInvalid(this)) {
            AdManager.closeAd(this)
        }
        initViews()
        parseIntent(intent)
        initCheckedMedia()
        // Without read storage permission the screen closes right after setup, before the ad and
        // analytics calls.
        if (!PermissionManager.getInstance().checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            finish()
            return
        }
        loadNativeAd()
        AgentEvent.report("add")
        afterCreate()
    }

    companion object {
        /**
         * This must differ from the other request codes handled in onActivityResult.
         */
        private const val RC_SIGN_IN = 996
    }
}
