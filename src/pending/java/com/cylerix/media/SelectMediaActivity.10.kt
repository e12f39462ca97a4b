package com.cylerix.media

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.VirtualVideo
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.dao.model.FileGroupInfo
import com.cylerix.core.dao.model.MyMaterialInfo
import com.cylerix.core.gallery.IVideo
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.MediaType
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.MD5Utils
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager
import com.cylerix.media.adapter.FileSelectListAdapter
import com.cylerix.media.adapter.MediaCheckedAdapter
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.media.gif.GifMainFragment
import com.cylerix.media.google.GooglePhotoFragment
import com.cylerix.media.material.MaterialMainFragment
import com.cylerix.media.material.MyMaterialMainFragment
import com.cylerix.model.ImageDateItem
import com.cylerix.model.ImageItem
import app.ui.lifecycle.LifecycleListener
import app.dialog.Dialogs
import app.editor.host.ActionListener
import app.editor.host.Selectable
import app.view.gesture.TouchHandler
import app.editor.media.PathUtils
import app.model.info.ImageMediaPair
import app.model.info.ItemDetail
import app.share.LeadingSpaceWatcher
import app.editor.log.FileUtils2
import app.editor.log.KeyboardUtils
import app.editor.log.UiLogger

/*
 * Excerpt of the media selection activity. This part covers folder creation,
 * selection toggling, list building and import-button state. It uses these
 * members that other parts declare:
 *
 *   setSearchKeyword(s1: String)
 *   getProgressDialog(): Dialog?
 *   loadMediaAndMaterials(e: List<FileGroupInfo>, c: List<MyMaterialInfo>)
 *   setupTabs()
 *   onMediaChecked(item: ImageItem, mediaObject: MediaObject)
 *   notifyMediaSelected(item: ImageItem, mediaObject: MediaObject)
 *   confirmSelection()
 *   updateImportInfo(i1: Int, i2: Int, f1: Float)
 *   finish()
 *   toggleSelection(mediaObject: MediaObject): ImageItem
 */
class SelectMediaActivity : BaseActivity<LifecycleListener>(), BaseSelectFragment.Listener,
    Selectable, MediaListAdapter.SelectListener, TouchHandler, ActionListener {
    private var fileSelectAdapter: FileSelectListAdapter? = null
    private var mVideoFragment: VideoSelectFragment? = null
    private var mPhotoSelectFragment: PhotoSelectFragment? = null
    private var mVideoPhotoSelectFragment: VideoPhotoSelectFragment? = null
    private var mFileGroupChanged = false
    private var mMaterialMainFragment: MaterialMainFragment? = null
    private var mMyMaterialMainFragment: MyMaterialMainFragment? = null
    private var gifMainFragment: GifMainFragment? = null
    var mPopTips: View? = null
    var mGifTop: View? = null
    private var mFileSelectFragment: FileSelectFragment? = null
    private var mGooglePhotoFragment: GooglePhotoFragment? = null
    private var mPendingCameraAction: Runnable? = null
    private var mCompressingVideo: VirtualVideo? = null

    private var mCurrentImageItem: ImageItem? = null
    private var mIsAlbumBottomBarHidden = false

    private var mCreateFolderDialog: Dialog? = null
    private var mCheckedAdapter: MediaCheckedAdapter? = null

    private var mVideoPhotoPageIndex: Int = 0
    private var mIsBottomTitleVisible: Boolean = false
    private val mVideoPageIndex: Int

    private val mMaterialTabIndex: Int
    private val mGifTabIndex: Int
    private val mMyMaterialTabIndex: Int
    private val mGooglePhotoTabIndex: Int
    private var mCurrentTab: Int = 0

    private var mDragStartPosition: Int = 0
    private var mDragTargetPosition: Int = 0

    private val mPageChangeListener: ViewPager.OnPageChangeListener

    override fun onDestroy() {
        super.onDestroy()

        // Releasing the executor and cancelling any export stops background work from outliving
        // the activity.
        mCheckedAdapter?.releaseExecutor()
        mCompressingVideo?.cancelExport()
        // The pager may be absent, so the listener is removed only when the view exists.
        if (findViewById<RtlViewPager>(R.id.mVpMedia) != null) {
            findViewById<RtlViewPager>(R.id.mVpMedia).removeOnPageChangeListener(mPageChangeListener)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 1) {
            for (i in permissions.indices) {
                // A value of 0 is PERMISSION_GRANTED. Any denied permission closes the screen, so
                // setupTabs runs only when every permission is granted.
                if (grantResults[i] != 0) {
                    showToast(R.string.NSPhotoLibraryUsageDescription)
                    finish()
                    return
                }
            }
            setupTabs()
        } else if (requestCode == 2) {
            if (grantResults.isNotEmpty()) {
                val runnable = mPendingCameraAction
                // The pending camera action runs only when the first result is granted. It is
                // cleared after it runs, so it cannot run twice. Every other outcome shows the
                // camera error.
                if (runnable != null && grantResults[0] == 0) {
                    runnable.run()
                    mPendingCameraAction = null
                    return
                }
            }
            showToast(R.string.permission_camera_error)
        } else {
            // Request codes other than 1 and 2 go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        val listCopy: List<ImageMediaPair>? = mCheckedAdapter?.getMediaListCopy()
        // An empty or missing checked list leaves the button states as they were.
        if (listCopy == null || listCopy.isEmpty()) {
            return
        }
        if (mIsBottomTitleVisible) {
            var enabled = false
            // A negative drag start leaves import disabled. A positive one requires at least one
            // image.
            if (mDragStartPosition == 0) {
                enabled = true
            } else if (mDragStartPosition > 0) {
                enabled = mCheckedAdapter?.countImages()!! > 0
            }
            findViewById<TextView>(R.id.importBtn).isEnabled = enabled
        } else {
            findViewById<TextView>(R.id.importBtn).isEnabled = true
            findViewById<TextView>(R.id.tvAddMaterial).isEnabled = true
        }
    }

    fun showCreateFolderDialog() {
        AgentEvent.report("library_folder_create")
        mCreateFolderDialog = Dialogs.showInputDialog(
            this,
            R.string.library_txt_create, R.string.index_btn_confirm, R.string.index_btn_cancel,
            false, 50,
            DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                val folderName = getProgressDialog()?.findViewById<EditText>(R.id.edt_pwd)?.text.toString()
                // Returning without dismiss keeps the dialog open on an empty name.
                if (TextUtils.isEmpty(folderName)) {
                    return@OnClickListener
                }

                KeyboardUtils.hideKeyboard(getProgressDialog()?.findViewById<EditText>(R.id.edt_pwd))
                setSearchKeyword(folderName)

                AgentEvent.report("library_folder_create_success")

                di.dismiss()
            },
            DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                KeyboardUtils.hideKeyboard(getProgressDialog()?.findViewById<EditText>(R.id.edt_pwd))
                di.dismiss()
            })
        mCreateFolderDialog?.show()

        val dialogBtnOk = mCreateFolderDialog?.findViewById<TextView>(R.id.dialog_btn_ok)
        val editText = mCreateFolderDialog?.findViewById<EditText>(R.id.edt_pwd)
        editText?.hint = getString(R.string.library_txt_character)
        dialogBtnOk?.setTextColor(resources.getColor(R.color.grade_t2))
        // OK starts disabled. The watcher enables it once the text is non-empty, and a null value
        // leaves it unchanged.
        dialogBtnOk?.isEnabled = false
        if (editText != null) {
            val finalTvOk = dialogBtnOk
            editText.addTextChangedListener(LeadingSpaceWatcher(this, object :
                LeadingSpaceWatcher.TextChangeListener {
                override fun onValueChanged(s: CharSequence?) {
                    if (s != null) {
                        if (s.toString().length > 0) {
                            finalTvOk?.setTextColor(resources.getColor(R.color.t6))
                            finalTvOk?.isEnabled = true
                        } else {
                            finalTvOk?.setTextColor(resources.getColor(R.color.grade_t2))
                            finalTvOk?.isEnabled = false
                        }
                    }
                }
            }))
        }

        editText?.requestFocus()
        // This places the cursor after any existing text.
        editText?.text?.length?.let { editText.setSelection(it) }
        if (editText != null)
            // The keyboard request is delayed 200 ms so it runs after show() has returned and the
            // field has requested focus.
            editText.postDelayed({
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editText, 0)
            }, 200)
    }

    override fun updateSelectCount() {
        val isEmpty: Boolean = mCheckedAdapter?.getMediaListCopy()?.isEmpty()!!
        if (isEmpty && !mIsBottomTitleVisible) {
            findViewById<TextView>(R.id.tvMediaHint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.importBtn).isEnabled = false
            findViewById<TextView>(R.id.tvAddMaterial).isEnabled = false
            mFileSelectFragment?.setAddEnabled(false)
        } else {
            var enabled = true

            if (mIsBottomTitleVisible) {
                // Import is disabled when the drag start is positive and the adapter holds no
                // images. It is also disabled when the drag target is positive and the checked
                // list is empty.
                if (mDragStartPosition <= 0 || mCheckedAdapter == null || mCheckedAdapter?.countImages() != 0) {
                    if (mDragTargetPosition > 0) {
                        if (mCheckedAdapter?.getMediaListCopy()?.isEmpty()!!) {
                            enabled = false
                        }
                    }
                } else {
                    enabled = false
                }

                findViewById<TextView>(R.id.importBtn).isEnabled = enabled
            } else {
                val importEnabled =
                    if (mIsBottomTitleVisible && (mDragStartPosition > 0 || mDragTargetPosition > 0)) {
                        !mCheckedAdapter?.getMediaListCopy()?.isEmpty()!!
                    } else {
                        true
                    }
                findViewById<TextView>(R.id.importBtn).isEnabled = importEnabled
                // The add-material button follows the checked list alone: enabled only while it
                // has items.
                findViewById<TextView>(R.id.tvAddMaterial).isEnabled =
                    !mCheckedAdapter?.getMediaListCopy()?.isEmpty()!!
                val fragment = mFileSelectFragment
                if (fragment != null) {
                    val integer = fileSelectAdapter?.getSelectedGroupIds()?.size!!
                    // Adding to folders needs at least one selected group, even when the checked
                    // list is non-empty.
                    fragment.setAddEnabled(if (integer <= 0) false else enabled)
                }
            }
        }

        val len: Int
        var sum = 0f
        val listCopyN: List<ImageMediaPair>? = mCheckedAdapter?.getMediaListCopy()
        if (listCopyN != null) {
            len = listCopyN.size
            // With the bottom title visible and a zero drag start, every checked item counts in
            // the first slot and adds its own duration. The second count is 0 and stills get no
            // 4-second substitute.
            if (mIsBottomTitleVisible && mDragStartPosition == 0) {
                for (i in 0 until len) {
                    sum += listCopyN[i].mediaObject.duration
                }
                updateImportInfo(len, 0, sum)
                return
            }

            var videoCount = 0
            var gifCount = 0
            for (i in 0 until len) {
                if (listCopyN[i].mediaObject.mediaType == MediaType.MEDIA_VIDEO_TYPE) {
                    videoCount++
                    sum += listCopyN[i].mediaObject.duration
                } else {
                    gifCount++
                    // Still images count as 4 seconds
                    if (listCopyN[i].mediaObject.isGif) {
                        sum += listCopyN[i].mediaObject.duration
                    } else {
                        sum += 4f
                    }
                }
            }
            // With 2 videos of 3.5 and 6 seconds, one still image and one GIF of 2 seconds, this
            // reports (2, 2, 15.5). The second count covers every non-video item, not just GIFs.
            updateImportInfo(videoCount, gifCount, sum)
        } else {
            updateImportInfo(0, 0, sum)
        }
    }

    fun toggleMediaSelection(mediaObject: MediaObject?) {
        if (mediaObject == null)
            return

        val imageItem = toggleSelection(mediaObject)
        UiLogger.logLink("mediaObject.mediaPath " + mediaObject.mediaPath)

        // The checked list is keyed by the path's hashCode, with 0 for a null path. An entry
        // already present is replaced in place rather than added a second time.
        if (mCheckedAdapter?.containsHash(mediaObject.mediaPath?.hashCode() ?: 0)!!)
            mCheckedAdapter?.replaceAllMatching(
                ImageMediaPair(
                    imageItem,
                    mediaObject
                )
            )
        else
            notifyMediaSelected(imageItem, mediaObject)

        // With the album bottom bar hidden, each pick confirms at once instead of building up a
        // selection.
        if (mIsAlbumBottomBarHidden)
            confirmSelection()
    }


    fun addFileGroup(name: String) {
        // This flag is set even when group creation returns null.
        mFileGroupChanged = true
        val fileGroupInfo = CoreService.getInstance().materialModule.createFileGroup(name)
        if (fileGroupInfo != null) {
            val fileInfo = ItemDetail()

            fileInfo.setTitle(fileGroupInfo.fileName)
            fileInfo.setGroupId(fileGroupInfo.fileGroupId)
            // The new group is put at the top and pre-selected. updateSelectCount then
            // re-evaluates the folder add button with that selection.
            fileSelectAdapter?.addData(0, fileInfo)
            fileSelectAdapter?.getSelectedGroupIds()?.add(fileGroupInfo.fileGroupId)
            fileSelectAdapter?.notifyDataSetChanged()

            updateSelectCount()
        }
    }

    override fun isDefaultMode(): Boolean {
        // Default mode holds only when neither "ae_media" nor "PARAM_AE_MEDIA_detail" is true.
        return if (intent.getBooleanExtra("ae_media", false)) {
            false
        } else !intent.getBooleanExtra(
            "PARAM_AE_MEDIA_detail",
            false
        )
    }

    fun copyMediaToCache(imageMedia: ImageMediaPair) {
        // This throws if the media path is null.
        val mediaPath: String = imageMedia.getMediaObject().getMediaPath()!!
        // Only paths containing "#" are copied. The cache file name is the MD5 of the full path,
        // so the same source always maps to the same copy.
        if (mediaPath.contains("#")) {
            val dstFilePath: String = PathUtils.getCacheFilePath(MD5Utils.md5(mediaPath))
            // An existing copy is reused only when its video duration equals the source's.
            // Otherwise it is copied again.
            if (!FileUtils2.isFileExists(dstFilePath) || VirtualUtils.getVideoDuration(
                    dstFilePath
                ) != VirtualUtils.getVideoDuration(mediaPath)
            ) {
                FileUtils2.copyFile(mediaPath, dstFilePath)
            }
            // The replacement object keeps the trim range and show angle. Other settings of the
            // old object are not carried over.
            val mediaObject = MediaObject(dstFilePath, imageMedia.getMediaObject().getMediaType())
            mediaObject.setTrim(imageMedia.getMediaObject().getTrimStartValue(), imageMedia.getMediaObject().getTrimEndValue())
            mediaObject.setShowAngle(imageMedia.getMediaObject().getShowAngle())
            imageMedia.setMediaObject(mediaObject)
        }
    }

    fun selectMedia(item: ImageItem, mediaObject: MediaObject) {
        onMediaChecked(item, mediaObject)
    }

    override fun onSelectConfirm() {
        confirmSelection()
    }

    fun filterMaterialsByGroup(groupId: Long, list: List<MyMaterialInfo>): List<MyMaterialInfo> {
        val result = ArrayList<MyMaterialInfo>()
        if (!list.isEmpty()) {
            for (info in list) {
                val fileGroupId = info.fileGroupId
                // Materials with a null group id never match. Input order is kept.
                if (fileGroupId == null || fileGroupId != groupId) {
                    continue
                }
                result.add(info)
            }
        }
        return result
    }

    fun openCropRotate(mediaObject: MediaObject) {
        val scene = Scene()
        scene.setMedia(mediaObject)
        CropRotateImageMirrorActivity.launch(this, scene, 990)
    }

    fun groupMaterials(list: List<FileGroupInfo>, materials: List<MyMaterialInfo>) {
        val grouped = ArrayList<MyMaterialInfo>()
        // An empty group list means loadMediaAndMaterials is never called. Otherwise materials are
        // concatenated in group order.
        if (!list.isEmpty()) {
            for (fileInfo in list) {
                val groupItems = filterMaterialsByGroup(fileInfo.fileGroupId, materials)
                if (!groupItems.isEmpty()) {
                    grouped.addAll(groupItems)
                }
            }
            loadMediaAndMaterials(list, grouped)
        }
    }

    fun loadFileGroups() {
        // The default groups are initialised before the list is read, so the read sees them.
        CoreService.getInstance().materialModule.initDefaultFileGroups(
            getString(R.string.library_txt_folder2),
            getString(R.string.library_txt_folder1),
            getString(R.string.library_txt_folder)
        )
        val fileList: List<FileGroupInfo> = CoreService.getInstance().materialModule.getFileGroupList()
        val myMaterialList: List<MyMaterialInfo> = CoreService.getInstance().materialModule.getMyMaterialList(0L)
        groupMaterials(fileList, myMaterialList)
    }

    fun buildFileGroupItems(
        fileList: List<FileGroupInfo?>,
        materialList: ArrayList<ImageDateItem>
    ): ArrayList<ItemDetail> {
        val list = ArrayList<ItemDetail>()
        if (!fileList.isEmpty()) {
            for (info in fileList) {
                // Null entries are skipped. Every other group yields an item, even with no
                // matching materials: zero counts and no cover.
                if (info != null) {
                    val fileInfo = ItemDetail()
                    var videoCount = 0
                    var imageCount = 0
                    var isFirst = true
                    for (model in materialList) {
                        val fileGroupId = info.fileGroupId
                        if (fileGroupId == null || fileGroupId != model.fileId) {
                            continue
                        }
                        val image = model.imageItem.image
                        // Anything that is not an IVideo counts as an image. For example, 2 videos
                        // and 1 photo in a group give videoCount 2 and imageCount 1.
                        if (image is IVideo) {
                            videoCount++
                        } else {
                            imageCount++
                        }
                        // The first matching item becomes the group's cover
                        if (isFirst) {
                            fileInfo.setCoverPath(image.dataPath)
                            isFirst = false
                        }
                    }
                    fileInfo.setGroupId(info.fileGroupId)
                    fileInfo.setTitle(info.fileName)
                    fileInfo.setVideoCount(videoCount)
                    fileInfo.setImageCount(imageCount)
                    list.add(fileInfo)
                }
            }
        }
        return list
    }

    fun findImageItem(mediaObject: MediaObject): ImageItem? {
        // Lookup order: current item by key, then current item by path hash, then a temp-path
        // match, then the active tab, then the pager page. Hash comparison means two paths with
        // equal hashCode also match.
        if (mCurrentImageItem != null && !TextUtils.isEmpty(mediaObject.mediaPath)) {
            val item = mCurrentImageItem
            if (item != null) {
                if (item.imageItemKey == (mediaObject.mediaPath?.hashCode() ?: 0)) {
                    return mCurrentImageItem
                }
            }
        }
        if (mCurrentImageItem != null && !TextUtils.isEmpty(mediaObject.mediaPath)) {
            if (!TextUtils.isEmpty(mCurrentImageItem?.path)) {
                val path = mCurrentImageItem?.path
                if ((path?.hashCode() ?: 0) == (mediaObject.mediaPath?.hashCode() ?: 0)) {
                    return mCurrentImageItem
                }
            }
        }
        if (mCurrentImageItem != null) {
            // For a temp path, the current item takes over that path and is returned. This throws
            // if the media path is null.
            if (mediaObject.mediaPath!!.contains("temp")) {
                mCurrentImageItem?.path = mediaObject.mediaPath
                return mCurrentImageItem
            }
        }
        if (mCurrentTab == mMaterialTabIndex) {
            return mMaterialMainFragment?.getMaterialItem(mediaObject.mediaPath)
        }
        if (mCurrentTab == mGifTabIndex) {
            return gifMainFragment?.getGifItem(mediaObject.mediaPath)
        }
        if (mCurrentTab == mMyMaterialTabIndex) {
            return mMyMaterialMainFragment?.getMyMaterialItem(mediaObject.mediaPath)
        }
        if (mCurrentTab == mGooglePhotoTabIndex) {
            return mGooglePhotoFragment?.getGooglePhotoItem(mediaObject.mediaPath)
        }
        // Pages other than the video-photo and video pages fall back to the photo fragment.
        return if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == mVideoPhotoPageIndex) {
            mVideoPhotoSelectFragment?.getSelectItem(mediaObject.mediaPath)
        } else if (findViewById<RtlViewPager>(R.id.mVpMedia).currentItem == mVideoPageIndex) {
            mVideoFragment?.getSelectItem(mediaObject.mediaPath)
        } else {
            mPhotoSelectFragment?.getSelectItem(mediaObject.mediaPath)
        }
    }
}
